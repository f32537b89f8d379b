/*
 * Logs under one fixed tag at debug, warn or error level; String.valueOf logs a null message as
 * "null".
 */
package com.priberix.audio.util;

import android.util.Log;

/**
 * 语音模块日志
 */
public final class DMLog {
    private static final String TAG = "GAAudio";

    private DMLog() {
    }

    public static void D(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void W(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void E(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
