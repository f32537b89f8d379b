/*
 * Times application creation on the elapsed-realtime clock: the start call stores a mark, and the
 * end call turns it into a cost in ms and logs it. The cost stays -1 until an end follows a start.
 */
package com.priberix.burycode;

import android.os.SystemClock;

import com.priberix.gacommon.log.GALog;

/**
 * Times the application's creation, from attachBaseContext to the end of the start work.
 */
public class CollectionAppStartTracer {

    private static long createStart = -1;
    private static long createCost = -1;

    public static void recordApplicationCreateStart() {
        createStart = SystemClock.elapsedRealtime();
    }

    public static void recordApplicationCreateEnd() {
        if (createStart < 0) {
            return;
        }
        createCost = SystemClock.elapsedRealtime() - createStart;
        GALog.d("application create cost %d ms", createCost);
    }

    public static long getApplicationCreateCost() {
        return createCost;
    }
}
