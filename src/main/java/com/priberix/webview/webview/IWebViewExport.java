package com.priberix.webview.webview;

import com.priberix.bridge.IValueCallback;

/**
 * A loader placed in front of a page's loads and scripts: returning true means it took the url
 * (or script) itself and the web view must not load it.
 */
public interface IWebViewExport {

    boolean dLoadUrl(String url);

    /**
     * True means the loader runs the script and answers callback itself.
     */
    boolean dEvaluateJavascript(String script, IValueCallback<String> callback);
}
