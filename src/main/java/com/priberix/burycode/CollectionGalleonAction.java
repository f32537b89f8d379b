/*
 * Writes page lifecycle events and router forward and back actions to the debug log through GALog,
 * one formatted line per call. The methods keep no state and return nothing. Parameter maps appear
 * in the line through their string form.
 */
package com.priberix.burycode;

import com.priberix.gacommon.common.PageCallback;
import com.priberix.gacommon.log.GALog;

import java.util.Map;

/**
 * Collects the page and router actions of the galleon framework for the tracking log.
 */
public class CollectionGalleonAction {

    public static void collectionPageLifecycle(String pageName, String lifecycle) {
        GALog.d("page %s %s", pageName, lifecycle);
    }

    public static void collectionRouterForward(String tag, String action, String url, PageCallback callback,
                                               Map<String, Object> params) {
        GALog.d("%s %s %s params=%s", tag, action, url, params);
    }

    public static void collectionRouterBack(String tag, String action, int pageCount, String withUrl,
                                            Map<String, Object> withParams) {
        GALog.d("%s %s %d to %s params=%s", tag, action, pageCount, withUrl, withParams);
    }
}
