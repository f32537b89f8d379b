package com.priberix.webview.webview;

import android.content.Context;
import android.view.View;

import com.priberix.bridge.IBridgeCallback;
import com.priberix.bridge.IRequest;
import com.priberix.bridge.IValueCallback;
import com.priberix.webview.injector.Injector;
import com.priberix.webview.jsbridge.JsBridge;
import com.priberix.webview.router.IRouter;
import com.priberix.webview.webview.compat.IWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bridge around one web view: its prompt bridge (jsBridge), its injector of modules and
 * scripts, the loaders placed in front of its loads (addInterceptor), its router, debug switch
 * and page lifecycle.
 */
public class WebViewPage implements IWebViewPage {

    /**
     * State codes kept by LifeCycle; its initial 0 matches none of them.
     */
    public static final int STATE_SHOW = 0xff01;
    public static final int STATE_HIDE = 0xff02;
    public static final int STATE_DESTROY = 0xff03;

    public final IWebView webView;
    public final JsBridge jsBridge;
    public final Injector injector;
    public final Debuger debuger = new Debuger();
    public final LifeCycle lifeCycle = new LifeCycle();
    public IRouter router;
    public boolean isInjectBeforeLoadSupport;

    /**
     * Copy-on-write, so a loader added while dLoadUrl or dEvaluateJavascript is looping does not
     * disturb the loop.
     */
    private final List<IWebViewExport> interceptors = new CopyOnWriteArrayList<>();

    public WebViewPage(IWebView webView) {
        this.webView = webView;
        jsBridge = new JsBridge(this);
        injector = new Injector(this);
        webView.addWebChromeClientListener(jsBridge);
        webView.addWebViewClientListener(jsBridge);
        webView.addWebViewClientListener(injector);
    }

    public class Debuger {
        public void debugJs(boolean enable) {
            webView.debug(enable);
        }
    }

    /**
     * The page's state as its native page shows (STATE_SHOW), hides or destroys it.
     */
    public class LifeCycle {
        private int state;

        /**
         * No check here: any int is kept as given.
         */
        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public Context getContext() {
        return ((View) webView.getWebView()).getContext();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.ViewGroup> T getWebView() {
        // Unchecked: the caller's T decides the type, so a wrong T throws ClassCastException where
        // the result is assigned.
        return (T) webView.getWebView();
    }

    /**
     * Loaders are asked in the order they were added; the first to return true stops the search.
     */
    public void addInterceptor(IWebViewExport interceptor) {
        interceptors.add(interceptor);
    }

    public void addCallbackListener(IBridgeCallback listener) {
        jsBridge.js2JBridge.addCallbackListener(listener);
    }

    public void removeCallbackListener(IBridgeCallback listener) {
        jsBridge.js2JBridge.removeCallbackListener(listener);
    }

    public void addWebViewClientListener(IWebViewBaseClientListener listener) {
        webView.addWebViewClientListener(listener);
    }

    public void addWebChromeClientListener(IWebChromeBaseClientListener listener) {
        webView.addWebChromeClientListener(listener);
    }

    public void setRouter(IRouter router) {
        this.router = router;
    }

    public IRequest newMessage() {
        return jsBridge.newMessage();
    }

    /**
     * The first loader that takes the url loads it; otherwise the web view does. A "javascript:"
     * script (a bridge answer, an injected script) is no page load and runs in the page as it is.
     */
    @Override
    public boolean dLoadUrl(String url) {
        // A null url is offered to the loaders too. The prefix check is case-sensitive, so
        // "JavaScript:" goes through them.
        if (url == null || !url.startsWith("javascript:")) {
            for (IWebViewExport interceptor : interceptors) {
                if (interceptor.dLoadUrl(url)) {
                    return true;
                }
            }
        }
        // Reached when no loader took the url, or when it was a script; the web view's own answer
        // is returned.
        return webView.dLoadUrl(url);
    }

    @Override
    public boolean dEvaluateJavascript(String script, IValueCallback<String> callback) {
        // Unlike dLoadUrl, every script is offered to the loaders first.
        for (IWebViewExport interceptor : interceptors) {
            if (interceptor.dEvaluateJavascript(script, callback)) {
                return true;
            }
        }
        return webView.dEvaluateJavascript(script, callback);
    }
}
