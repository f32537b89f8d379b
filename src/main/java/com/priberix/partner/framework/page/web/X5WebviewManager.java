/*
 * Prepares the WebView engine at startup. init sets the resource root directory, then reads a
 * preference flag: the value "false" (in any letter case) forces the system WebView, and any other
 * value, including none, starts X5 initialization, whose callbacks only log progress.
 * disableSensitiveApi turns off X5 device-ID access and its sensitive interfaces.
 */
package com.priberix.partner.framework.page.web;

import android.content.Context;
import android.util.Log;

import com.priberix.gacommon.base.GAStringUtils;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.partner.framework.util.SharedPrefsHelper;
import com.priberix.webview.WebViewManager;
import com.tencent.smtt.sdk.QbSdk;

public class X5WebviewManager {

    private static final String TAG = "X5WebviewManager";

    public X5WebviewManager() {
    }

    /**
     * 预初始化X5内核；若配置关闭了X5，则强制使用系统WebView。
     */
    public static void init(Context context) {

        WebViewManager.Inst().getWebViewConfig().setRootDir(ResourcePath.getSourceDirPath(context));
        String disable = SharedPrefsHelper.getValue("SP_ANDROID_ENABLE_X5WEBVIEW", "");
        // Only an explicit "false" disables X5; an empty or missing value keeps it on.
        if (!GAStringUtils.isEmpty(disable) && disable.equalsIgnoreCase("false")) {
            QbSdk.forceSysWebView();
        } else {
            // Starts X5 setup with a callback that only logs; onViewInitFinished reports whether
            // the X5 core loaded.
            QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Log.d(TAG, " onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean arg0) {
                    // x5內核初始化完成的回调，为true表示x5内核加载成功
                    Log.d(TAG, " onViewInitFinished is " + arg0);
                }
            });
        }
    }

    /**
     * 禁用X5的敏感接口
     */
    public static void disableSensitiveApi() {
        //WebView  canGetDeviceID
        QbSdk.canGetDeviceId(false);
        QbSdk.disableSensitiveApi();
    }
}
