package com.priberix.share.image;

import android.graphics.Bitmap;

/**
 * An interceptor that decides about failed loads; a loaded image goes on to the manager.
 */
public abstract class HandleLoadImageFailInterceptor implements LoadCallbackInterceptor {
    @Override
    public boolean onSuccess(Bitmap bitmap) {
        // false: a success is never consumed here.
        return false;
    }
}
