package com.priberix.burycode;

import android.os.SystemClock;

import com.priberix.gacommon.log.GALog;

import java.util.HashMap;
import java.util.Map;

/**
 * Times a page launch: the start mark and the "did" mark of the same page name give its cost.
 */
public class CollectionPageLunchTimeCostTracer {

    /**
     * Keyed by page name. A second start before the did mark replaces the first time.
     */
    private static final Map<String, Long> startTimes = new HashMap<>();

    /**
     * Both methods are synchronized because the HashMap is shared between callers.
     */
    public static synchronized void recordPageStart(String pageName) {
        startTimes.put(pageName, SystemClock.elapsedRealtime());
    }

    /**
     * Returns the launch cost in ms, or -1 when no start was marked for this page.
     */
    public static synchronized long recordPageDid(String pageName) {
        // remove makes each start count once, so a repeated did for the same page returns -1.
        Long start = startTimes.remove(pageName);
        if (start == null) {
            return -1;
        }
        long cost = SystemClock.elapsedRealtime() - start;
        GALog.d("page %s launch cost %d ms", pageName, cost);
        return cost;
    }
}
