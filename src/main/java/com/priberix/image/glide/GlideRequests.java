package com.priberix.image.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The RequestManager that {@link GlideApp} hands out (what Glide's annotation processor generates
 * for {@link PriberixGlideModule}); built by GeneratedAppGlideModuleImpl's request manager factory.
 */
public class GlideRequests extends RequestManager {
    /**
     * Passes everything straight to RequestManager, so the parameter order must match its
     * constructor.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
