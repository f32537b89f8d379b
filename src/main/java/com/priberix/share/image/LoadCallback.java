package com.priberix.share.image;

import android.graphics.Bitmap;

/**
 * Result of loading one share image.
 */
public interface LoadCallback {
    /**
     * No reason is given, unlike the interceptor's onFail.
     */
    void onFail();

    void onSuccess(Bitmap bitmap);
}
