/* Stand-in for the Weibo 4.x SDK (com.sina.weibo.sdk), whose API is not served: the code runs, nothing is sent to Weibo. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private boolean shareFailed;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    /**
     * No Weibo client here to share through: the share is reported as failed on the next result.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        shareFailed = true;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback != null && shareFailed) {
            shareFailed = false;
            callback.onWbShareFail();
        }
    }
}
