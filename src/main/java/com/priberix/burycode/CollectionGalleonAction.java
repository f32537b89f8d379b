package com.priberix.burycode;

import com.priberix.gacommon.log.GALog;

/**
 * Collects the page and router actions of the galleon framework for the tracking log.
 */
public class CollectionGalleonAction {

    public static void collectionPageLifecycle(String pageName, String lifecycle) {
        GALog.d("page %s %s", pageName, lifecycle);
    }
}
