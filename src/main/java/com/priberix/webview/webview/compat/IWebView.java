/*
 * Gathers what a container does with one web view of any engine. It loads pages and scripts
 * through its WebViewPage, passes page and dialog events to any number of added listeners, and
 * registers bridge callbacks. Settings such as file access, security and debug are switched on the
 * same object.
 */
package com.priberix.webview.webview.compat;

import com.priberix.bridge.IBridgeCallback;
import com.priberix.bridge.IRequest;
import com.priberix.webview.router.IRouter;
import com.priberix.webview.webview.IWebChromeBaseClientListener;
import com.priberix.webview.webview.IWebViewBaseClientListener;
import com.priberix.webview.webview.IWebViewPage;
import com.priberix.webview.webview.WebViewPage;

/**
 * A web view of any engine with the bridge around it (its WebViewPage).
 */
public interface IWebView extends IWebViewPage {

    void addCallbackListener(IBridgeCallback impl);

    void removeCallbackListener(IBridgeCallback impl);

    void addWebChromeClientListener(IWebChromeBaseClientListener listener);

    void removeWebChromeClientListener(IWebChromeBaseClientListener listener);

    void addWebViewClientListener(IWebViewBaseClientListener listener);

    void debug(boolean enable);

    WebViewPage getWebViewPage();

    void goBack();

    void goForward();

    void loadUrl(String url);

    String getTitle();

    IRequest newMessage();

    void setFileSchemaEnable(boolean enable);

    /**
     * Back and forward then go through the router instead of the view's own history.
     */
    void setRouter(IRouter router);

    void setSecurityEnable();
}
