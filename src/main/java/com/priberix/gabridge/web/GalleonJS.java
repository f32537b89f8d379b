/*
 * Exposes methods that a page's script calls through the web view. postMessage turns a JSON
 * navigation message into a forward or backward call on the navigator. run passes a JSON service
 * call on to GARun and returns its answer. The context-params pair moves a JSON map to and from
 * the callback the page's owner supplies. getWebViewInfo serialises whichever map setWebViewInfo
 * last stored, which is an empty map until then.
 */
package com.priberix.gabridge.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priberix.gabridge.web.model.ForwardModel;
import com.priberix.gabridge.web.model.GARunModel;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.run.GARun;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The galleon bridge of a web page ("AndroidMessageProxy"): navigation messages
 * ({handlerName, data:{url, context, backCount, param}}), calls of module services through GARun,
 * the page's context parameters and the web view's info.
 */
public class GalleonJS {

    /**
     * Supplied by the page's owner: setContextParams hands it the page's parsed map, and
     * getContextParams serialises whatever it returns.
     */
    public interface WebviewContextParamsCallback {
        void contextParams(Map<String, Object> contextParams);

        Map<String, Object> getContextParams();
    }

    /**
     * One Gson shared by every instance, used for all parsing and serialising here.
     */
    private static final Gson gson = new Gson();

    private final GANavigator navigator;
    private final WebviewContextParamsCallback callback;
    private Map<String, Object> webViewInfo = new HashMap<>();

    public GalleonJS(Context context, GANavigator navigator, WebView webView, Map<String, Object> pageContextsParams,
                     WebviewContextParamsCallback callback) {
        this.navigator = navigator;
        this.callback = callback;
    }

    public void setWebViewInfo(Map<String, Object> webViewInfo) {
        this.webViewInfo = webViewInfo;
    }

    @JavascriptInterface
    public String getWebViewInfo() {
        return gson.toJson(webViewInfo);
    }

    /**
     * Navigation asked by the page: forward to data.url with data.context, or backward
     * data.backCount pages (one when absent) with data.param.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        final ForwardModel model = gson.fromJson(message, ForwardModel.class);
        // Messages that do not parse, or that lack a handler name or data, are dropped without any
        // navigation.
        if (model == null || model.handlerName == null || model.data == null) {
            return;
        }
        // Navigation is posted to the UI thread instead of running on the thread that called into
        // the bridge; the final model is what the runnable reads.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if ("forward".equals(model.handlerName)) {
                    // The context is passed only when the page sent one, so the navigator's
                    // one-argument forward handles the rest.
                    if (model.data.context != null) {
                        navigator.forward(model.data.url, model.data.context);
                    } else {
                        navigator.forward(model.data.url);
                    }
                } else if ("backward".equals(model.handlerName)) {
                    // backCount arrives as a string; when it is absent the navigator goes back one
                    // page, and "3" goes back three.
                    int count = model.data.backCount == null ? 1 : Integer.parseInt(model.data.backCount);
                    navigator.backward(count, model.data.param, model.data.context);
                }
            }
        });
    }

    /**
     * Calls a module's service method (GARun) and returns its JSON result.
     */
    @JavascriptInterface
    public String run(String message) {
        // Whatever GARun returns for the module, service and method is handed to the page
        // unchanged.
        GARunModel model = gson.fromJson(message, GARunModel.class);
        return GARun.run(model.moduleName, model.serviceName, model.methodName, model.params);
    }

    @JavascriptInterface
    public String getContextParams() {
        return gson.toJson(callback.getContextParams());
    }

    @JavascriptInterface
    public void setContextParams(String contextParams) {
        // The TypeToken keeps the generic Map type, and Gson reads JSON numbers into Object values
        // as Double, so 2 arrives as 2.0.
        Map<String, Object> params = gson.fromJson(contextParams, new TypeToken<Map<String, Object>>() {
        }.getType());
        callback.contextParams(params);
    }
}
