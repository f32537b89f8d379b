package com.priberix.share.image;

import android.graphics.Bitmap;

/**
 * Sees an image-load result before the manager does; returning true consumes it.
 */
public interface LoadCallbackInterceptor {
    /**
     * Told why the load failed, unlike LoadCallback.onFail.
     */
    boolean onFail(String reason);

    boolean onSuccess(Bitmap bitmap);
}
