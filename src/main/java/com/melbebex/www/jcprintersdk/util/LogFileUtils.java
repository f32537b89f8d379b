/*
 * Thin static wrappers that pass the caller's tag and message straight to Android's Log at debug,
 * info or error level.
 */
package com.melbebex.www.jcprintersdk.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogFileUtils {

    private LogFileUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
