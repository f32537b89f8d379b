package com.priberix.webview.webview;

import android.content.Context;
import android.util.Log;

import com.priberix.webview.Utils;

/**
 * The web container's log; debug lines are written only in a debuggable app.
 */
public class DLog {
    private static final String TAG = "WebView";
    /**
     * True until init runs, so debug lines logged before init are written even in a release app.
     */
    private static boolean debug = true;

    public static void init(Context context) {
        debug = Utils.isDebug(context);
    }

    public static void d(String message) {
        if (debug) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
