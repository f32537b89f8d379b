package com.priberix.webview.webview;

import com.priberix.webview.webview.compat.IWebView;
import com.priberix.webview.webview.compat.JsPromptResult;
import com.priberix.webview.webview.compat.JsResult;

/**
 * A page's script dialogs and progress, whatever engine runs it; returning true from a dialog
 * means the listener answers it.
 */
public interface IWebChromeBaseClientListener {

    boolean onJsAlert(IWebView view, String url, String message, JsResult result);

    boolean onJsConfirm(IWebView view, String url, String message, JsResult result);

    /**
     * When this returns true the listener owns result and must settle it; the value passed to
     * confirm is what prompt() returns.
     */
    boolean onJsPrompt(IWebView view, String url, String message, String defaultValue, JsPromptResult result);

    void onProgressChanged(IWebView view, int newProgress);
}
