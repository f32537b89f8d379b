package com.priberix.burycode;

import android.util.Log;

import com.priberix.gacommon.log.GALog;

/**
 * Collects the exceptions the app catches and goes on from, so that they still reach the log.
 */
public class CollectionTryCatchInfo {

    public static void collectCatchException(Throwable e) {
        // A null throwable is ignored. Otherwise the full stack trace is logged as an error.
        if (e != null) {
            GALog.e("caught: %s", Log.getStackTraceString(e));
        }
    }
}
