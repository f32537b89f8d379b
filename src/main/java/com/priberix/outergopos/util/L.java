package com.priberix.outergopos.util;

import com.priberix.gacommon.log.GALog;

/**
 * The POS sub-app's log: a message, optionally followed by the value it describes.
 */
public class L {

    public static void d(String msg) {
        GALog.d("outergopos %s", msg);
    }

    public static void d(String msg, Object value) {
        GALog.d("outergopos %s %s", msg, value);
    }
}
