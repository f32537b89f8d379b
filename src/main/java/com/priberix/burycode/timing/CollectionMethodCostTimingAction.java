/*
 * Logs a method's cost in whole milliseconds, using integer division of nanoseconds.
 */
package com.priberix.burycode.timing;

import android.util.Log;

public class CollectionMethodCostTimingAction {
    public static void timingMethod(String method, long costNanos) {
        Log.d("方法耗时", method+",cost : "+costNanos / 1000000);
    }

}
