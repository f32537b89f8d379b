package com.priberix.webview.webview;

import com.priberix.webview.webview.compat.IWebView;

public interface IWebChromeClientListener extends IWebChromeBaseClientListener {

    void onReceivedTitle(IWebView view, String title);

    boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage);
}
