/*
 * Contract that a page view implements so the router can reach it. It covers container-driven
 * actions such as close, more and home, a handle to its GANavigator, four parameter maps with a
 * page callback, and the page's position and URL details. Each configuration item is a getter and
 * setter pair. PageHolder calls several of these setters whenever its own matching field changes,
 * so an implementation's values follow the holder's.
 */
package com.priberix.garouter.protocol;

import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.navigator.GANavigator;

import java.util.Map;

public interface GAPageAware {

    ///////////////////////////////////////////////////////////////////////////
    // > 页面主动相位
    ///////////////////////////////////////////////////////////////////////////

    /***
     * 容器主动关闭操作,一般响应放关闭事件,如Android容器queue返回手势
     */
    void containerCloseAction();

    /***
     * 容器主动更多操作,一般响应右手势,需要页面支持
     */
    void containerMoreAction();

    /**
     * 非Page类Url定义
     */
    void canNotForwardUrl(String url);

    /**
     * 页面主动模拟home键按下事件
     */
    void pageHome();

    ///////////////////////////////////////////////////////////////////////////
    // > 页面配置
    ///////////////////////////////////////////////////////////////////////////

    /**
     * setter,getter方法
     */
    GANavigator getNavigator();
    void setNavigator(GANavigator navigator);

    Map<String, Object> getOriginalPageContextsParams();
    /**
     * PageHolder passes its own map reference here rather than a new map.
     */
    void setOriginalPageContextsParams(Map<String, Object> pageContextsParams);

    Map<String, Object> getPageContextsParams();
    void setPageContextsParams(Map<String, Object> pageContextsParams);

    Map<String, String> getFrameworkParams();
    void setFrameworkParams(Map<String, String> frameworkParams);

    Map<String, String> getPageParams();
    void setPageParams(Map<String, String> pageParams);

    PageCallback getPageCallback();
    void setPageCallback(PageCallback pageCallback);

    ///////////////////////////////////////////////////////////////////////////
    // > 页面信息
    ///////////////////////////////////////////////////////////////////////////
    boolean getPageReused();
    /**
     * PageHolder.setPageReused calls this with the value it has just stored.
     */
    void setPageReused(boolean pageReused);

    String getPageName();
    void setPageName(String pageName);

    int getPagePos();
    void setPagePos(int pagePos);

    /**
     * Spelled Prepos here; PageHolder.setPrePos forwards its prePos to setPrepos.
     */
    int getPrepos();
    void setPrepos(int prepos);

    String getPageUrl();
    void setPageUrl(String pageUrl);

    String getPrePageUrl();
    void setPrePageUrl(String prePageUrl);

    String getReplaceStateUrl();
    void setReplaceStateUrl(String replaceStateUrl);

    ///////////////////////////////////////////////////////////////////////////
    // > 页面外事件
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 页面右滑回退[系统回退比过度动画先发生]
     */
    void onRollup();
}
