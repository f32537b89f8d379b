package com.priberix.webview.injector;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priberix.bridge.IBridgeCallback;
import com.priberix.webview.webview.IWebViewBaseClientListener;
import com.priberix.webview.webview.IWebViewPage;
import com.priberix.webview.webview.WebViewPage;
import com.priberix.webview.webview.compat.WebResourceRequest;
import com.priberix.webview.webview.compat.WebResourceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A page's injector: an injected module becomes one of the page's bridge listeners, in the order
 * injected, so a page's message reaches the first module that takes it. Scripts go in at once or
 * at each page start or finish.
 */
public class Injector implements IInjector, IWebViewBaseClientListener {

    private final WebViewPage webViewPage;
    /**
     * Kept for the page's lifetime and run again at each start or finish, reloads and later
     * navigations included.
     */
    private final List<String> onStartJs = new ArrayList<>();
    private final List<String> onFinishJs = new ArrayList<>();

    public Injector(WebViewPage webViewPage) {
        this.webViewPage = webViewPage;
    }

    @Override
    public void injectObject(IBridgeCallback object) {
        // Plain injection is ON_START injection.
        injectObject(TYPE.ON_START, object);
    }

    @Override
    public void injectObject(TYPE type, IBridgeCallback object) {
        // The modules bring no script of their own (@JsMethod(injectJs = false)): the type only
        // matters to injectJs, and the module listens from now on.
        if (object != null) {
            webViewPage.addCallbackListener(object);
        }
    }

    /**
     * The module also answers messages that name it by one of classNames.
     */
    @Override
    public void injectObject(final IBridgeCallback object, String... classNames) {
        final List<String> names = Arrays.asList(classNames);
        // The alias wrapper is a new object on each call, so injecting the same module with names
        // twice makes it listen twice.
        injectObject(TYPE.ON_START, new IBridgeCallback() {
            @Override
            public boolean onCallback(String value, IResult result) {
                try {
                    JsonObject message = JsonParser.parseString(value).getAsJsonObject();
                    // A matched message loses its className before reaching the module, so the
                    // module reads it as its own.
                    if (message.has("className") && names.contains(message.get("className").getAsString())) {
                        message.remove("className");
                        return object.onCallback(message.toString(), result);
                    }
                } catch (Exception ignored) {
                    // not a message this alias can read; the module reads it as it is
                }
                // Other messages, unreadable ones too, reach the module unchanged. Whether it
                // takes them is up to the module.
                return object.onCallback(value, result);
            }
        });
    }

    @Override
    public void injectJs(TYPE type, String js) {
        if (TextUtils.isEmpty(js)) {
            return;
        }
        switch (type) {
            case IMMEDIATELY:
                // IMMEDIATELY runs once, now, and is not kept for later loads.
                webViewPage.dLoadUrl(js);
                break;
            case ON_START:
                onStartJs.add(js);
                break;
            case ON_FINISH:
                onFinishJs.add(js);
                break;
        }
    }

    @Override
    public void onPageStarted(IWebViewPage view, String url, Bitmap favicon) {
        for (String js : onStartJs) {
            webViewPage.dLoadUrl(js);
        }
    }

    @Override
    public void onPageFinished(IWebViewPage view, String url) {
        for (String js : onFinishJs) {
            webViewPage.dLoadUrl(js);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(IWebViewPage view, String url, WebResourceRequest request) {
        // Null lets the web view load the request itself.
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(IWebViewPage view, String url, WebResourceRequest request) {
        // False leaves the navigation to the web view.
        return false;
    }

    @Override
    public void onReceivedError(IWebViewPage view, int errorCode, String description, String failingUrl, Map<String, String> headers) {
    }

    @Override
    public void onLoadResource(IWebViewPage view, String url) {
    }
}
