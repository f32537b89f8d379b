package com.priberix.share.base;

import android.app.Activity;
import android.content.Context;

import com.priberix.share.bean.ShareInfo;

/**
 * One platform's share manager: keeps the activity it was built with, the application context
 * and the share in progress (read by the image-load fallbacks and the result callbacks).
 */
public abstract class BaseManager<T extends BaseManager<T>> {
    protected Activity activity;
    protected Context applicationContext;
    protected ShareInfo shareInfo;

    public BaseManager(Activity activity) {
        this.activity = activity;
        // The application context outlives the activity.
        this.applicationContext = activity.getApplicationContext();
    }

    public abstract boolean isAppInstalled();

    public boolean isSupportAPI() {
        // Installed counts as supported unless a platform overrides this.
        return isAppInstalled();
    }

    public void share(ShareInfo info) {
        // Subclasses that override share must call this, or the fallbacks and callbacks find no
        // share.
        shareInfo = info;
    }

    /**
     * The platform has reported the result: the share is over.
     */
    public void shareComplete() {
        // Callbacks that come later see no share in progress.
        shareInfo = null;
    }
}
