package com.priberix.webview.webview;

import com.priberix.webview.webview.compat.IWebView;

/**
 * Adds events that carry engine-specific types: the console message is android.webkit's, and the
 * file chooser uses com.tencent.smtt.sdk types.
 */
public interface IWebChromeClientListener extends IWebChromeBaseClientListener {

    void onReceivedTitle(IWebView view, String title);

    boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage);

    /** The page's file input asks for files; true when the listener answers the callback. */
    boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.sdk.ValueCallback<android.net.Uri[]> filePathCallback,
                              com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams);
}
