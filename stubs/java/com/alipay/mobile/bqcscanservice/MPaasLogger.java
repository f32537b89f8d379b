/*
 * Stand-in for the mPaaS scan service (com.alipay.mobile.bqcscanservice, not served): its trace
 * logger. Messages go to the logger set with MPaasScanService.setTraceLogger, else to android.util.Log.
 */
package com.alipay.mobile.bqcscanservice;

import android.util.Log;

public final class MPaasLogger {

    public interface BqcLogger {
        void i(String tag, String msg);

        void d(String tag, String msg);

        void v(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable throwable);
    }

    private static volatile BqcLogger sLogger;

    private MPaasLogger() {
    }

    public static void setLogger(BqcLogger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String msg) {
        BqcLogger logger = sLogger;
        if (logger != null) {
            logger.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }
}
