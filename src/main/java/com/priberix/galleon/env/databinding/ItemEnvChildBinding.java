/*
 * Binds a child item's layout. inflate reads it unattached, optionally adds it to a parent, and
 * then bind finds the image and the name text by ID. The root itself serves as layItem, so it must
 * be a LinearLayout, and a missing view throws a NullPointerException naming its ID.
 */
package com.priberix.galleon.env.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priberix.galleon.env.R;

/**
 * View binding of res/layout/item_env_child.xml, as the build's view binding makes it.
 */
public final class ItemEnvChildBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView image;
    @NonNull
    public final LinearLayout layItem;
    @NonNull
    public final TextView tvName;

    private ItemEnvChildBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
                                @NonNull LinearLayout layItem, @NonNull TextView tvName) {
        this.rootView = rootView;
        this.image = image;
        this.layItem = layItem;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemEnvChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_env_child, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemEnvChildBinding bind(@NonNull View rootView) {
        // id follows each lookup, so the exception below names whichever view was not found.
        int id = R.id.image;
        ImageView image = rootView.findViewById(id);
        if (image != null) {
            // layItem is the root view itself, not a separate lookup, so layItem and the root are
            // the same object.
            LinearLayout layItem = (LinearLayout) rootView;
            id = R.id.tv_name;
            TextView tvName = rootView.findViewById(id);
            if (tvName != null) {
                return new ItemEnvChildBinding((LinearLayout) rootView, image, layItem, tvName);
            }
        }
        // Reached only when the image or the name text is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
