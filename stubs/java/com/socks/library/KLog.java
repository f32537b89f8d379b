package com.socks.library;

import android.util.Log;

/**
 * Stands in for KLog (com.github.zhaokaiqiang.klog, not served): debug messages go to logcat.
 */
public class KLog {

    private static final String TAG = "KLog";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
