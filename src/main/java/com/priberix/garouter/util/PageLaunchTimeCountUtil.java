/*
 * Static wrappers that pass a page name to CollectionPageLunchTimeCostTracer to mark the start and
 * end of that page's launch timing.
 */
package com.priberix.garouter.util;

import com.priberix.burycode.CollectionPageLunchTimeCostTracer;

public class PageLaunchTimeCountUtil {

    /**
     *  页面创建结束
     * @param pageName pageName
     */
    public static void PageLaunchTimeCountEnd(String pageName){
        CollectionPageLunchTimeCostTracer.recordPageDid(pageName);
    }

    /**
     *  页面创建开始
     * @param pageName pageName
     */
    public static void PageLaunchTimeCountStart(String pageName){
        CollectionPageLunchTimeCostTracer.recordPageStart(pageName);
    }

}
