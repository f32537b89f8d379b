/*
 * Lets a page map a requested URL and its parameters to another URL.
 */
package com.priberix.garouter.protocol;

import java.util.Map;

public interface GAPageRedirect {

    /**
     * 页面url重定向配置
     */
    String pageRedirectForUrl(String url, Map<String, Object> pageParams);
}
