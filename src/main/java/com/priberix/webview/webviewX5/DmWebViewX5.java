/*
 * Wraps the SDK's WebView behind the IWebView interface so that loads, script evaluation, bridge
 * messages and navigation all go through one WebViewPage. The constructor installs one
 * WebChromeClientImpl and one WebViewClientImpl through super. Because of that, later calls to
 * setWebChromeClient or setWebViewClient only add delegates to those fan-out clients and never
 * replace them. The public loadUrl and evaluateJavascript hand off to webViewPage, while dLoadUrl
 * and dEvaluateJavascript call the base view directly. goBack and goForward go to a router
 * whenever webViewPage has one.
 */
package com.priberix.webview.webviewX5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.priberix.bridge.IBridgeCallback;
import com.priberix.bridge.IRequest;
import com.priberix.bridge.IValueCallback;
import com.priberix.bridge.utils.Log;
import com.priberix.webview.Utils;
import com.priberix.webview.router.IRouter;
import com.priberix.webview.webview.DLog;
import com.priberix.webview.webview.IWebChromeBaseClientListener;
import com.priberix.webview.webview.IWebViewBaseClientListener;
import com.priberix.webview.webview.WebViewPage;
import com.priberix.webview.webview.compat.IWebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DmWebViewX5 extends WebView implements IWebView {

    /**
     * The clients go to super's setters because this class's own setters only add delegates to the
     * installed clients. isInjectBeforeLoadSupport is true only when getX5WebViewExtension returns
     * non-null. The debug flag comes from Utils.isDebug, so it follows the app's build state until
     * debug() changes it.
     */
    public DmWebViewX5(final Context context, AttributeSet attr) {
        super(context, attr);
        DLog.init(context);
        webChromeClient = new WebChromeClientImpl(this);
        webViewClient = new WebViewClientImpl(this);
        super.setWebChromeClient(webChromeClient);
        super.setWebViewClient(webViewClient);
        webViewPage = new WebViewPage(this);
        webViewPage.isInjectBeforeLoadSupport = getX5WebViewExtension() != null;
        UtilsX5.WEBSETTINGS_DEFAULT(this);
        setWebContentsDebuggingEnabled(Utils.isDebug(context));
    }

    /**
     * Shared with callers through getWebViewPage; its router field decides how goBack and
     * goForward behave.
     */
    public WebViewPage webViewPage;
    WebChromeClientImpl webChromeClient;
    WebViewClientImpl webViewClient;

    @Override
    public void addCallbackListener(IBridgeCallback impl) {
        webViewPage.addCallbackListener(impl);
    }

    @Override
    public void addWebChromeClientListener(IWebChromeBaseClientListener listener) {
        webChromeClient.addListener(listener);
    }

    @Override
    public void addWebViewClientListener(IWebViewBaseClientListener listener) {
        webViewClient.addListener(listener);
    }

    @Override
    public boolean dEvaluateJavascript(String URL, final IValueCallback valueCallback) {
        Log.d(URL);
        super.evaluateJavascript(URL, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d("evaluateJavascript_x5: " + value);
                if (valueCallback != null)
                    valueCallback.onReceiveValue(value);
            }

        });
        return true;
    }

    @Override
    public boolean dLoadUrl(String URL) {
        Log.d(URL);
        // super.loadUrl is used because this class's loadUrl hands the URL to webViewPage.
        super.loadUrl(URL);
        return true;
    }

    @Override
    public void debug(boolean enable) {
        // Turns contents debugging on or off through both the SDK's static method and
        // android.webkit.WebView's, so the flag is set on both engines.
        setWebContentsDebuggingEnabled(enable);
        android.webkit.WebView.setWebContentsDebuggingEnabled(enable);
    }

    @Override
    public void evaluateJavascript(final String url, final ValueCallback<String> valueCallback) {
        webViewPage.dEvaluateJavascript(url, new IValueCallback<String>() {
            @Override
            public void onReceiveValue(String o) {
                if (valueCallback != null)
                    valueCallback.onReceiveValue(o);
            }
        });
    }

    @Override
    public <T extends ViewGroup> T getWebView() {
        // The cast is unchecked; a caller that asks for a ViewGroup type this class does not
        // extend gets a ClassCastException at the call site.
        return (T) this;
    }

    @Override
    public WebViewPage getWebViewPage() {
        return webViewPage;
    }

    @Override
    public void goBack(){
        // A non-null router takes over history navigation, and the view's own back stack is used
        // only when there is none.
        if (webViewPage.router != null)
            webViewPage.router.goBack();
        else
            super.goBack();
    }

    @Override
    public void goForward() {
        if (webViewPage.router != null)
            webViewPage.router.goForward();
        else
            super.goForward();
    }

    @Override
    public void loadUrl(String URL) {
        webViewPage.dLoadUrl(URL);
    }

    @Override
    public IRequest newMessage() {
        return webViewPage.newMessage();
    }

    @Override
    public void removeCallbackListener(IBridgeCallback impl) {
        webViewPage.removeCallbackListener(impl);
    }

    @Override
    public void removeWebChromeClientListener(IWebChromeBaseClientListener listener) {
        webChromeClient.removeListener(listener);
    }

    @Override
    public void setFileSchemaEnable(boolean enable) {
        // All three file-access switches change together, so enabling also lets file URLs read
        // other file URLs and any origin.
        getSettings().setAllowFileAccess(enable);
        getSettings().setAllowFileAccessFromFileURLs(enable);
        getSettings().setAllowUniversalAccessFromFileURLs(enable);
    }

    @Override
    public void setRouter(IRouter router) {
        webViewPage.setRouter(router);
    }

    @Override
    public void setSecurityEnable() {
        // Only these three named interfaces are removed; interfaces the app added itself stay in
        // place.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The installed WebChromeClientImpl stays in place; this client is added to its delegate
        // set, so adding the same instance twice has no extra effect.
        webChromeClient.addChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Likewise adds a delegate to the installed WebViewClientImpl and keeps that client in
        // place.
        webViewClient.addWebViewClient(client);
    }

}
