/*
 * Holds the routing record for one page: its name, position, URL, previous position and URL,
 * parameter maps, callback and the view that renders it. Most setters store the value and, when
 * pageInstance implements GAPageAware, push the same value to that view so both stay in step. The
 * push happens only at set time, so pageInstance must be assigned before the setters are called,
 * since values set earlier are not replayed onto a later view. setPageName only updates the field.
 */
package com.priberix.garouter.navigator;

import android.view.View;

import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.protocol.GAPageAware;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageHolder {

    ///////////////////////////////////////////////////////////////////////////
    // > 页面信息
    ///////////////////////////////////////////////////////////////////////////

    //NOTE: 维持入参顺序
    Map<String, String> pageParams = new LinkedHashMap<>();//业务参数[含分享参数]
    Map<String, String> frameworkParams = new LinkedHashMap<>();//框架参数[不含分享参数]
    /**
     * The two context maps can be replaced whole through their setters, which hand this same map
     * reference to the page view.
     */
    Map<String, Object> pageContextsParams = new LinkedHashMap<>();//页面强制附加的参数内容
    Map<String, Object> originalContextsParams = new LinkedHashMap<>();//原始内容参数

    public String pageName;//页面唯一id
    public int pagePos;//显示位置
    public int prePos;//上一个页面位置
    public String pageUrl;//页面url
    public String prePageUrl;//上一个页面url
    public String replaceStateUrl;
    /**
     * When this implements GAPageAware the setters below forward to it; when it is null or any
     * other View they only store the value.
     */
    public View pageInstance;

    ///////////////////////////////////////////////////////////////////////////
    // > 页面关联
    ///////////////////////////////////////////////////////////////////////////
    PageCallback pageCallback = null;
    boolean pageReused;

    ///////////////////////////////////////////////////////////////////////////
    // > 配置函数集
    ///////////////////////////////////////////////////////////////////////////
    public Map<String, Object> getOriginalContextsParams() {
        // Returns the live map, so callers that change it change this holder's state directly.
        return originalContextsParams;
    }

    public Map<String, Object> getPageContextsParams() {
        return pageContextsParams;
    }

    public String getPageName() {
        return pageName;
    }

    public int getPagePos() {
        return pagePos;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPrePageUrl() {
        return prePageUrl;
    }

    public int getPrePos() {
        return prePos;
    }

    public String getReplaceStateUrl() {
        return replaceStateUrl;
    }

    public boolean isPageReused() {
        return pageReused;
    }

    public void setOriginalContextsParams(Map<String, Object> originalContextsParams) {
        this.originalContextsParams = originalContextsParams;
        // A null view fails the instanceof test, so nothing is forwarded until a page view is
        // attached.
        View view = pageInstance;
        if (view instanceof GAPageAware) {
            ((GAPageAware) view).setOriginalPageContextsParams(this.originalContextsParams);
        }
    }

    public void setPageContextsParams(Map<String, Object> pageContextsParams) {
        this.pageContextsParams = pageContextsParams;
        View view = pageInstance;
        if (view instanceof GAPageAware) {
            ((GAPageAware) view).setPageContextsParams(this.pageContextsParams);
        }
    }

    public void setPageName(String pageName) {
        // Unlike the other setters, this one does not forward the name to the page view.
        this.pageName = pageName;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
        View view = pageInstance;
        if (view instanceof GAPageAware) {
            ((GAPageAware) view).setPagePos(this.pagePos);
        }
    }

    public void setPageReused(boolean pageReused) {
        this.pageReused = pageReused;
        View view = pageInstance;
        if (view instanceof GAPageAware) {
            ((GAPageAware) view).setPageReused(this.pageReused);
        }
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        View view = pageInstance;
        if (view instanceof GAPageAware) {
            ((GAPageAware) view).setPageUrl(this.pageUrl);
        }
    }

    public void setPrePageUrl(String prePageUrl) {
        this.prePageUrl = prePageUrl;
        View view = pageInstance;
        if (view instanceof GAPageAware) {
            ((GAPageAware) view).setPrePageUrl(this.prePageUrl);
        }
    }

    public void setPrePos(int prePos) {
        this.prePos = prePos;
        View view = pageInstance;
        // The interface spells this method setPrepos, unlike this holder's prePos.
        if (view instanceof GAPageAware) {
            ((GAPageAware) view).setPrepos(this.prePos);
        }
    }

    public void setReplaceStateUrl(String replaceStateUrl) {
        this.replaceStateUrl = replaceStateUrl;
        View view = pageInstance;
        if (view instanceof GAPageAware) {
            ((GAPageAware) view).setReplaceStateUrl(this.replaceStateUrl);
        }
    }
}
