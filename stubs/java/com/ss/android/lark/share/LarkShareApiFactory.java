/* Stand-in for the Lark (Feishu) open share SDK, which is not served: the code runs, nothing is sent to another app. */
package com.ss.android.lark.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ss.android.lark.share.message.BaseReq;

public class LarkShareApiFactory {
    static final String LARK_PACKAGE = "com.ss.android.lark";

    public static ILarkShareApi createLarkShareApi(Context context) {
        final Context appContext = context.getApplicationContext();
        return new ILarkShareApi() {
            @Override
            public boolean isLarkAppInstalled() {
                try {
                    appContext.getPackageManager().getPackageInfo(LARK_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isLarkSupportAPI() {
                return isLarkAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // No Lark client here to hand the request to.
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, ILarkShareEventHandler handler) {
                // Nothing comes back from a Lark client.
                return false;
            }
        };
    }
}
