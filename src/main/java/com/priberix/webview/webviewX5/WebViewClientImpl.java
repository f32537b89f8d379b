/*
 * Fans each X5 WebViewClient callback out to two ordered sets of receivers. Listeners get the
 * owning DmWebViewX5 and library-neutral arguments, and added WebViewClient instances get the
 * engine's original arguments. Page start, page finish, resource load and error events reach both
 * sets; most other notifications reach only the clients. Decision callbacks (URL override, request
 * interception) ask listeners, then clients, and stop at the first one that claims the event. When
 * none does, they fall back to super. Notification callbacks call every receiver plus super: some
 * call super first, others call it last.
 */
package com.priberix.webview.webviewX5;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.priberix.webview.webview.IWebViewBaseClientListener;
import com.priberix.webview.webview.IWebViewClientListener;
import com.priberix.webview.webview.compat.ISslErrorHandler;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class WebViewClientImpl extends WebViewClient {
    /**
     * The wrapper view that owns this client; listeners receive this object instead of the
     * engine's WebView argument.
     */
    DmWebViewX5 webview;
    /**
     * LinkedHashSet keeps registration order, which decides who wins in the short-circuiting
     * override and intercept methods; adding the same listener twice has no effect.
     */
    private Set<IWebViewBaseClientListener> listeners = new LinkedHashSet<>();
    /**
     * Extra engine-level clients, called in the order they were added; duplicates are ignored.
     */
    private Set<WebViewClient> clients = new LinkedHashSet<>();


    public WebViewClientImpl(DmWebViewX5 webview) {
        this.webview = webview;
    }

    public void addListener(IWebViewBaseClientListener listener) {
        listeners.add(listener);
    }

    /**
     * Takes the narrower IWebViewClientListener type, while addListener accepts any
     * IWebViewBaseClientListener.
     */
    public void removeListener(IWebViewClientListener listener) {
        listeners.remove(listener);
    }
    public void addWebViewClient(WebViewClient client) {
        clients.add(client);
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
        // Pure pass-through: each client is notified, then super; listeners are not told about
        // history updates.
        for (WebViewClient client : clients) {
            client.doUpdateVisitedHistory(webView, s, b);
        }
        super.doUpdateVisitedHistory(webView, s, b);
    }

    @Override
    public void onDetectedBlankScreen(String url, int blankType) {
        for (WebViewClient client : clients) {
            client.onDetectedBlankScreen(url, blankType);
        }
        super.onDetectedBlankScreen(url, blankType);
    }

    @Override
    public void onFormResubmission(WebView webView, Message message, Message message1) {
        for (WebViewClient client : clients) {
            client.onFormResubmission(webView, message, message1);
        }
        super.onFormResubmission(webView, message, message1);
    }

    @Override
    public void onLoadResource(WebView webView, String s) {
        // Here super runs first, then listeners, then clients; page started, page finished and
        // error events use the same order.
        super.onLoadResource(webView, s);
        for (IWebViewBaseClientListener listener : listeners) {
            listener.onLoadResource(webview, s);
        }
        for (WebViewClient client : clients) {
            client.onLoadResource(webView, s);
        }
    }

    @Override
    public void onPageCommitVisible(WebView webView, String s) {
        for (WebViewClient client : clients) {
            client.onPageCommitVisible(webView, s);
        }
        super.onPageCommitVisible(webView, s);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        for (IWebViewBaseClientListener listener : listeners) {
            listener.onPageFinished(webview, s);
        }
        for (WebViewClient client : clients) {
            client.onPageFinished(webView, s);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        for (IWebViewBaseClientListener listener : listeners) {
            listener.onPageStarted(webview, s, bitmap);
        }
        for (WebViewClient client : clients) {
            client.onPageStarted(webView, s, bitmap);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        for (WebViewClient client : clients) {
            client.onReceivedClientCertRequest(webView, clientCertRequest);
        }
        super.onReceivedClientCertRequest(webView, clientCertRequest);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);
        for (IWebViewBaseClientListener listener : listeners) {
            // The legacy error callback carries no request, so listeners get null for the request
            // headers.
            listener.onReceivedError(webview, i, s, s1, null);
        }
        for (WebViewClient client : clients) {
            client.onReceivedError(webView, i, s, s1);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        for (IWebViewBaseClientListener listener : listeners) {
            // Flattens the request/error pair into the listener's form: error code, description
            // text, request URL string and request headers.
            listener.onReceivedError(webview, error.getErrorCode(), error.getDescription().toString(),request.getUrl().toString(),request.getRequestHeaders());
        }
        for (WebViewClient client : clients) {
            client.onReceivedError(webView, request, error);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String s, String s1) {
        for (WebViewClient client : clients) {
            client.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
        }
        super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        for (WebViewClient client : clients) {
            client.onReceivedHttpError(webView, request, errorResponse);
        }
        super.onReceivedHttpError(webView, request, errorResponse);
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {
        for (WebViewClient client : clients) {
            client.onReceivedLoginRequest(webView, s, s1, s2);
        }
        super.onReceivedLoginRequest(webView, s, s1, s2);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Adapter that lets listeners answer through the library's own handler interface; each
        // call goes straight to the engine's handler.
        ISslErrorHandler handler = new ISslErrorHandler() {
            @Override
            public void cancel() {
                sslErrorHandler.cancel();
            }

            @Override
            public void proceed() {
                sslErrorHandler.proceed();
            }
        };
        // Rebuilds the error as a platform android.net.http.SslError from the X5 error's primary
        // error code, certificate and URL, so listeners never see X5 types.
        android.net.http.SslError error = new android.net.http.SslError(sslError.getPrimaryError(),sslError.getCertificate(),sslError.getUrl());
        boolean delivered = false;
        for (IWebViewBaseClientListener listener : listeners) {
            // Listeners that implement only the base interface are skipped; delivered records
            // whether at least one subtype listener got the error.
            if (listener instanceof IWebViewClientListener) {
                ((IWebViewClientListener) listener).onReceivedSslError(webview,handler, error);
                delivered = true;
            }
        }
        // Every listener and every client, and super only when none of them received it, all
        // receive the same handler. More than one of them may call proceed or cancel on it.
        for (WebViewClient client : clients) {
            client.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
        // Super is reached only when no subtype listener was registered and no client was added.
        if (!delivered && clients.isEmpty()) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    @Override
    public void onScaleChanged(WebView webView, float v, float v1) {
        for (WebViewClient client : clients) {
            client.onScaleChanged(webView, v, v1);
        }
        super.onScaleChanged(webView, v, v1);
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message message, Message message1) {
        for (WebViewClient client : clients) {
            client.onTooManyRedirects(webView, message, message1);
        }
        super.onTooManyRedirects(webView, message, message1);
    }

    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        for (WebViewClient client : clients) {
            client.onUnhandledKeyEvent(webView, keyEvent);
        }
        super.onUnhandledKeyEvent(webView, keyEvent);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Clients are asked in order, and the first non-null response is returned without asking
        // later clients or listeners.
        for (WebViewClient client : clients) {
            WebResourceResponse response = client.shouldInterceptRequest(webView, request);
            if (response != null) {
                return response;
            }
        }
        // When no client answers, the URL-string overload of this class runs next: listeners, then
        // each client again in its string form, then super.
        return shouldInterceptRequest(webView, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request, Bundle bundle) {
        for (WebViewClient client : clients) {
            // Each client is called, but its returned response is not used; the result always
            // comes from super.
            client.shouldInterceptRequest(webView, request, bundle);
        }
        return super.shouldInterceptRequest(webView, request, bundle);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        for (IWebViewBaseClientListener listener : listeners) {
            // Listeners receive only the URL string, with null as the third argument. The first
            // non-null response wins.
            com.priberix.webview.webview.compat.WebResourceResponse response = listener.shouldInterceptRequest(webview, s, null);
            if (response != null) {
                // Copies the library response field by field (MIME type, encoding, status, reason,
                // headers, data) into an X5 WebResourceResponse.
                return new WebResourceResponse(response.getMimeType(),response.getEncoding(),response.getStatusCode(),response.getReasonPhrase(),
                        response.getResponseHeaders(),response.getData());
            }
        }
        for (WebViewClient client : clients) {
            WebResourceResponse response = client.shouldInterceptRequest(webView, s);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(webView, s);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        // Client return values are not used here; the result comes only from super.
        for (WebViewClient client : clients) {
            client.shouldOverrideKeyEvent(webView, keyEvent);
        }

        return super.shouldOverrideKeyEvent(webView, keyEvent);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        for (IWebViewBaseClientListener listener : listeners) {
            // Listeners get a null URL string and an adapter around the request instead. The first
            // listener that returns true ends the search.
            if (listener.shouldOverrideUrlLoading(webview, null, new com.priberix.webview.webview.compat.WebResourceRequest() {
                @Override
                public String getMethod() {
                    // Every adapter getter handles a null request by returning a default: empty
                    // method, empty header map, Uri.parse of an empty string, or false.
                    if (request != null) {
                        return request.getMethod();
                    }
                    return "";
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    if (request != null) {
                        return request.getRequestHeaders();
                    }
                    return new HashMap<>();
                }

                @Override
                public Uri getUrl() {
                    if (request != null) {
                        return request.getUrl();
                    }
                    return Uri.parse("");
                }

                @Override
                public boolean hasGesture() {
                    if (request != null) {
                        return request.hasGesture();
                    }
                    return false;
                }

                @Override
                public boolean isForMainFrame() {
                    if (request != null) {
                        return request.isForMainFrame();
                    }
                    return false;
                }

                @Override
                public boolean isRedirect() {
                    if (request != null) {
                        return request.isRedirect();
                    }
                    return false;
                }
            })) {
                // A listener's true skips all remaining listeners, every client and super.
                return true;
            }
        }
        for (WebViewClient client : clients) {
            // Clients are consulted only after every listener declined, again stopping at the
            // first true.
            if (client.shouldOverrideUrlLoading(webView, request)) {
                return true;

            }
        }
        return super.shouldOverrideUrlLoading(webView, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        for (IWebViewBaseClientListener listener : listeners) {
            // In the string form, listeners get the URL and a null request.
            if (listener.shouldOverrideUrlLoading(webview, s, null)) {
                return true;
            }
        }
        for (WebViewClient client : clients) {
            if (client.shouldOverrideUrlLoading(webView, s)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(webView, s);
    }
}
