/*
 * Bridge logging under the fixed tag "Bridge"; String.valueOf logs a null message as "null".
 */
package com.priberix.bridge.utils;

/**
 * The bridge's log, under one tag.
 */
public class Log {
    private static final String TAG = "Bridge";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }
}
