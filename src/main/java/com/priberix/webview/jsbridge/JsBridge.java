/*
 * Receives a page script's bridge calls through the web view's prompt hook, and sends native
 * messages back by running script in the page. onJsPrompt parses the text, offers it to the
 * Js2JBridge listeners in order, then answers either through prompt()'s return value or later
 * through _dm.onJsCallback. newMessage builds calls in the other direction, into
 * _dm.requestJsMethod. The listener list is the state shared across calls and is guarded by
 * Js2JBridge's lock.
 */
package com.priberix.webview.jsbridge;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priberix.bridge.ExcepExecutor;
import com.priberix.bridge.IBridgeCallback;
import com.priberix.bridge.IRequest;
import com.priberix.bridge.utils.GsonUtils;
import com.priberix.webview.webview.DLog;
import com.priberix.webview.webview.IWebChromeBaseClientListener;
import com.priberix.webview.webview.IWebViewBaseClientListener;
import com.priberix.webview.webview.IWebViewPage;
import com.priberix.webview.webview.compat.IWebView;
import com.priberix.webview.webview.compat.JsPromptResult;
import com.priberix.webview.webview.compat.JsResult;
import com.priberix.webview.webview.compat.WebResourceRequest;
import com.priberix.webview.webview.compat.WebResourceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page's script talks to native through prompt(): the prompt text is a message
 * {className, method, data, asyncId}. "jscb_sync:" before it asks for the answer as prompt()'s
 * return value; without it prompt() returns at once and the answer comes later as
 * _dm.onJsCallback('{"asyncId": answer}'). The message goes to the bridge listeners in order;
 * none taking it answers the error 1001 (method does not exist).
 */
public class JsBridge implements IWebChromeBaseClientListener, IWebViewBaseClientListener {

    public static final String SYNC_PREFIX = "jscb_sync:";

    public final Js2JBridge js2JBridge = new Js2JBridge();

    private final IWebViewPage page;

    public JsBridge(IWebViewPage page) {
        this.page = page;
    }

    /**
     * The listeners a page's messages go to.
     */
    public static class Js2JBridge {
        /**
         * Kept in insertion order, which is the order dispatch tries the listeners.
         */
        private final List<IBridgeCallback> listeners = new ArrayList<>();

        public synchronized void addCallbackListener(IBridgeCallback listener) {
            // The same listener is added only once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public synchronized void removeCallbackListener(IBridgeCallback listener) {
            listeners.remove(listener);
        }

        public synchronized List<IBridgeCallback> getCallbackListeners() {
            // A copy is returned, so dispatch calls listeners without holding the lock, and a
            // listener may add or remove listeners while the copy is in use.
            return new ArrayList<>(listeners);
        }

        /**
         * Offers the message to each listener in turn; false when none took it.
         */
        public boolean dispatch(String message, IBridgeCallback.IResult result) {
            for (IBridgeCallback listener : getCallbackListeners()) {
                try {
                    // The first listener that returns true ends the search; later listeners never
                    // see the message.
                    if (listener.onCallback(message, result)) {
                        return true;
                    }
                } catch (Exception e) {
                    // A listener that throws counts as having taken the message: error 1000 goes
                    // to the result and no further listener is tried.
                    ExcepExecutor.execute(result, "1000", e);
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean onJsPrompt(IWebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A non-empty default value is read in preference to the message text.
        String prompt = TextUtils.isEmpty(defaultValue) ? message : defaultValue;
        if (TextUtils.isEmpty(prompt)) {
            // Returning false leaves an empty prompt to the web view's own handling.
            return false;
        }
        boolean sync = prompt.startsWith(SYNC_PREFIX);
        String json = sync ? prompt.substring(SYNC_PREFIX.length()) : prompt;
        JsonObject parsed;
        try {
            // Parsing only checks that the text is a JSON object; the listeners receive the json
            // string itself.
            parsed = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            // not a bridge message: an ordinary prompt the web view shows itself
            return false;
        }
        DLog.d("JsBridge: " + prompt);
        if (sync) {
            // A one-element array lets the anonymous result write the answer. Only a result given
            // before dispatch returns reaches prompt()'s return value.
            final String[] answer = new String[1];
            if (!js2JBridge.dispatch(json, new IBridgeCallback.IResult() {
                @Override
                public void onResult(String value) {
                    answer[0] = value;
                }
            })) {
                // No listener took the message, so the page gets the 1001 error text as its
                // answer.
                answer[0] = ExcepExecutor.execute("1001", ExcepExecutor.Excep.METHOD_NOT_EXIST);
            }
            if (result != null) {
                // A null answer is confirmed as an empty string.
                result.confirm(answer[0] == null ? "" : answer[0]);
            }
            return true;
        }
        if (result != null) {
            // The asynchronous path confirms at once with an empty string, so prompt() returns
            // without waiting for the listener.
            result.confirm("");
        }
        JsonElement asyncId = parsed.get("asyncId");
        // A missing or JSON-null asyncId gives a null callback id.
        final String callbackId = asyncId == null || asyncId.isJsonNull() ? null : asyncId.getAsString();
        IBridgeCallback.IResult callback = new IBridgeCallback.IResult() {
            @Override
            public void onResult(String value) {
                Map<String, String> answer = new HashMap<>();
                answer.put(callbackId, value);
                // For example, asyncId "7" and answer "ok" run _dm.onJsCallback('{"7":"ok"}'),
                // with the JSON escaped to fit the single-quoted literal. excuteJs posts the
                // script to the view's thread, so onResult can be called from any thread.
                BridgeUtils.excuteJs(page, "javascript:window._dm.onJsCallback('" + BridgeUtils.escape(GsonUtils.g.toJson(answer)) + "')");
            }
        };
        if (!js2JBridge.dispatch(json, callback)) {
            // The 1001 error goes through the same callback, so the page receives it under its
            // asyncId.
            ExcepExecutor.execute(callback, "1001", ExcepExecutor.Excep.METHOD_NOT_EXIST);
        }
        return true;
    }

    /**
     * A message from native to the page's script, received by _dm.requestJsMethod.
     */
    public IRequest newMessage() {
        // Each IRequest holds its own map: method and data can be set in any order, and send
        // serializes the map as it stands at that moment.
        return new IRequest() {
            private final Map<String, Object> message = new HashMap<>();

            @Override
            public IRequest method(String method) {
                message.put("method", method);
                return this;
            }

            @Override
            public IRequest data(Object data) {
                message.put("data", data);
                return this;
            }

            @Override
            public void send() {
                BridgeUtils.excuteJs(page, "javascript:window._dm.requestJsMethod('" + BridgeUtils.escape(GsonUtils.g.toJson(message)) + "')");
            }
        };
    }

    @Override
    public boolean onJsAlert(IWebView view, String url, String message, JsResult result) {
        // Alerts and confirms are not bridge traffic; returning false leaves them to the web
        // view's default handling.
        return false;
    }

    @Override
    public boolean onJsConfirm(IWebView view, String url, String message, JsResult result) {
        return false;
    }

    @Override
    public void onProgressChanged(IWebView view, int newProgress) {
    }

    /**
     * The loading callbacks below belong to the listener interface only; the bridge does nothing
     * in them.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(IWebViewPage view, String url, WebResourceRequest request) {
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(IWebViewPage view, String url, WebResourceRequest request) {
        return false;
    }

    @Override
    public void onPageStarted(IWebViewPage view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(IWebViewPage view, String url) {
    }

    @Override
    public void onReceivedError(IWebViewPage view, int errorCode, String description, String failingUrl, Map<String, String> headers) {
    }

    @Override
    public void onLoadResource(IWebViewPage view, String url) {
    }
}
