package com.priberix.webview.webview;

import android.view.ViewGroup;

import com.priberix.bridge.IValueCallback;

/**
 * A web view as the bridge sees it: loads and scripts go through it, the view shows them.
 */
public interface IWebViewPage {

    <T extends ViewGroup> T getWebView();

    boolean dLoadUrl(String url);

    /**
     * Same contract as dLoadUrl, applied to a script and its result callback.
     */
    boolean dEvaluateJavascript(String script, IValueCallback<String> callback);
}
