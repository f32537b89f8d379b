/*
 * Static wrappers over android.util.Log: each level has one form that uses the fixed tag "DBLog"
 * and one that takes the caller's tag, and warning and error messages get a bracketed WARN or
 * ERROR prefix.
 */
package com.priberix.gadbmodule.util;

import android.util.Log;

public class DBLog {
    private static String LogTAG = "DBLog";

    public static void I(String msg) {
        Log.i(LogTAG, msg);
    }

    public static void I(String TAG,String msg) {
        Log.i(TAG, msg);
    }

    public static void D(String msg) {
        Log.d(LogTAG, msg);
    }

    public static void D(String TAG, String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The prefix begins with a space, so W("x") logs " 【WARN】: x" under the tag "DBLog".
     */
    public static void W(String msg) {
        Log.w(LogTAG, " 【WARN】: " + msg);
    }

    public static void W(String TAG, String msg) {
        Log.w(TAG, " 【WARN】: " + msg);
    }

    public static void E(String msg) {
        Log.e(LogTAG, " 【ERROR】: " + msg);
    }

    public static void E(String TAG, String msg) {
        Log.e(TAG, " 【ERROR】: " + msg);
    }
}
