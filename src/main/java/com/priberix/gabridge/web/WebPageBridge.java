/*
 * Exposes navigation and in-page history calls to JavaScript running in a WebView. Every
 * navigation call except topPage is posted to the UI thread and handed to the GANavigator. Results
 * of forward calls go back to the page by loading a javascript: URL in the same WebView.
 * pushState, popState and replaceState run on the calling thread and edit the URL list of the Page
 * set through setDMWebpage as a stack. setNavigator and setWebView must be called before scripts
 * use the navigation methods.
 */
package com.priberix.gabridge.web;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.base.UrlEncoder;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.navigator.GANavigator;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class WebPageBridge {
    private WebView webView;
    private GANavigator navigator;
    private Page mPage;
    private static final String TAG = "WebPageBridge";

    public void setNavigator(GANavigator navigator) {
        this.navigator = navigator;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setDMWebpage(Page page) {
        this.mPage = page;
    }

    //注册重定向关系
    @JavascriptInterface
    public void registRedirect(final String fromUrl, final String toUrl) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Registration is static on GANavigator, so this works even before setNavigator is
                // called.
                GANavigator.registRedirect(fromUrl, toUrl);
            }
        });
    }

    @JavascriptInterface
    public void forward(final String param) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.forward(param, new PageCallback() {
                    @Override
                    public void callback(Map<String, String> returnValue) {
                        // The result map is encoded with UrlEncoder and passed as one
                        // double-quoted string argument to com.priberix.Bridge.appPageCallback in
                        // the page.
                        String json = UrlEncoder.encodeParams(returnValue);
                        webView.loadUrl("javascript:com.priberix.Bridge.appPageCallback(\"" + json + "\")");
                    }
                }, null);
            }
        });
    }


    @JavascriptInterface
    public String topPage(int pos) {
        // Runs on the calling thread and returns directly; the local mPage shadows the field,
        // which is not read here, and null is returned when no page is found at pos.
        Page mPage = (Page) navigator.getTopPage(pos);
        if (mPage != null) {
            return mPage.getPageUrl();
        }
        return null;
    }

    @JavascriptInterface
    public void forwardCallback(final String param, final String callbackFunction) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.forward(param, new PageCallback() {
                    @Override
                    public void callback(Map<String, String> returnValue) {
                        // A null result sends nothing; otherwise the map is serialized by Gson and
                        // passed as a single-quoted string to the function named by
                        // callbackFunction.
                        if (returnValue != null) {
                            String js = "javascript:" + callbackFunction + "('" + new Gson().toJson(returnValue) + "')";
                            webView.loadUrl(js);
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void backward(final String param) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.backward(param);
            }
        });

    }

    @JavascriptInterface
    public void callback(final String param) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.callback(param);
            }
        });
    }

    @JavascriptInterface
    public void pushFlow() {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.pushFlow();
            }
        });
    }

    @JavascriptInterface
    public void popFlow(final String param) {
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navigator.popFlow(param);
            }
        });
    }


    /**
     * JS执行pushState方法，把Url地址加入到当前页面路由栈中
     *
     * @param urlPath
     */
    @JavascriptInterface
    public void pushState(String urlPath) {
        Log.d(TAG, "Js 调用Java pushState() urlPath : " + urlPath);
        // Runs without posting; a URL already anywhere in the list is not added again, so pushing
        // "/a" onto ["/a", "/b"] leaves the list unchanged.
        if (mPage != null && mPage.getUrls() != null && !mPage.getUrls().contains(urlPath)) {
            mPage.getUrls().add(urlPath);
        }
    }

    /**
     * JS执行popState方法，表示删除路由栈中的最后一个Url地址
     */
    @JavascriptInterface
    public void popState() {
        Log.d(TAG, "Js 调用Java popState() popState  ");
        if (mPage != null && mPage.getUrls() != null && mPage.getUrls().size() > 0) {
            // Removes the last entry, e.g. ["/a", "/b"] becomes ["/a"]; an unset page, a null list
            // or an empty list is ignored.
            mPage.getUrls().remove(mPage.getUrls().size() - 1);
        }
    }

    /**
     * JS执行replaceState方法，表示替换路由栈中的最后一个Url地址
     */
    @JavascriptInterface
    public void replaceState(String urlPath) {
        Log.d(TAG, "Js 调用Java pushState() urlPath : " + urlPath);
        if (mPage != null && mPage.getUrls() != null) {
            // Replacing with "/c" turns ["/a", "/b"] into ["/a", "/c"]; on an empty list it only
            // appends, and unlike pushState it does not check for duplicates.
            if (mPage.getUrls().size() > 0) {
                mPage.getUrls().remove(mPage.getUrls().size() - 1);
            }
            mPage.getUrls().add(urlPath);
        }

    }

}
