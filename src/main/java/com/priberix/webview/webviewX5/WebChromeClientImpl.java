/*
 * Passes each chrome callback from the SDK WebView on to two HashSets. The first holds
 * IWebChromeBaseClientListener listeners, which receive the owning DmWebViewX5 and compat result
 * wrappers. The second holds WebChromeClient delegates added through
 * DmWebViewX5.setWebChromeClient. For boolean callbacks such as the JS dialogs, console messages,
 * window creation and file choosing, listeners (where consulted) go first, then clients, and the
 * first true ends the chain; otherwise super decides. Most void callbacks reach every client and
 * then super, and the two getters return the first non-null client value. HashSet iteration order
 * is not fixed, so no listener or client can count on running before another.
 */
package com.priberix.webview.webviewX5;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.priberix.webview.webview.IWebChromeBaseClientListener;
import com.priberix.webview.webview.IWebChromeClientListener;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebStorage;

import java.util.HashSet;

public class WebChromeClientImpl extends com.tencent.smtt.sdk.WebChromeClient {

    /**
     * Listeners see the owning DmWebViewX5 rather than the SDK view passed into the callback,
     * except in onShowFileChooser.
     */
    private HashSet<IWebChromeBaseClientListener> listeners = new HashSet<>();
    private HashSet<com.tencent.smtt.sdk.WebChromeClient> clients = new HashSet<>();
    /**
     * Owning view, set once in the constructor and passed to listeners in place of each callback's
     * own view argument.
     */
    DmWebViewX5 webView;

    public WebChromeClientImpl(DmWebViewX5 webView) {
        this.webView = webView;
    }

    /**
     * This class has no method to remove a client, so an added delegate stays for the life of this
     * object.
     */
    public void addChromeClient(com.tencent.smtt.sdk.WebChromeClient client) {
        //采用set集合,防止重复设置
        clients.add(client);
    }

    public void addListener(IWebChromeBaseClientListener listener) {
        listeners.add(listener);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap bitmap;
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            bitmap = client.getDefaultVideoPoster();
            if (bitmap != null) {
                return bitmap;
            }
        }
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Same first-non-null rule as the video poster, then the SDK default.
        View view;
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            view = client.getVideoLoadingProgressView();
            if (view != null) {
                return view;
            }
        }
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
        // The same ValueCallback goes to every client and then to super.
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.getVisitedHistory(valueCallback);
        }
        super.getVisitedHistory(valueCallback);
    }

    @Override
    public void onCloseWindow(com.tencent.smtt.sdk.WebView webView) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onCloseWindow(webView);
        }
        super.onCloseWindow(webView);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        for (IWebChromeBaseClientListener listener : listeners) {
            if (listener instanceof IWebChromeClientListener && ((IWebChromeClientListener) listener).onConsoleMessage(
                    new android.webkit.ConsoleMessage(consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber(),
                            android.webkit.ConsoleMessage.MessageLevel.valueOf(consoleMessage.messageLevel().name()))))
                return true;
        }
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            if (client.onConsoleMessage(consoleMessage))
                return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(com.tencent.smtt.sdk.WebView webView, boolean b, boolean b1, Message message) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            if (client.onCreateWindow(webView, b, b1, message))
                return true;
        }
        return super.onCreateWindow(webView, b, b1, message);
    }

    @Override
    public void onExceededDatabaseQuota(String s, String s1, long l, long l1, long l2, WebStorage.QuotaUpdater quotaUpdater) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onExceededDatabaseQuota(s, s1, l, l1, l2, quotaUpdater);
        }
        super.onExceededDatabaseQuota(s, s1, l, l1, l2, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onGeolocationPermissionsHidePrompt();
        }
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onGeolocationPermissionsShowPrompt(s, geolocationPermissionsCallback);
        }
        super.onGeolocationPermissionsShowPrompt(s, geolocationPermissionsCallback);
    }

    @Override
    public void onHideCustomView() {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onHideCustomView();
        }
        super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(com.tencent.smtt.sdk.WebView webView, String s, String s1, final JsResult jsResult) {
        for (IWebChromeBaseClientListener listener : listeners) {
            if (listener.onJsAlert(this.webView, s, s1, new com.priberix.webview.webview.compat.JsResult() {

                @Override
                public void cancel() {
                    if (null != jsResult)
                        jsResult.cancel();
                }

                @Override
                public void confirm() {
                    if (null != jsResult)
                        jsResult.confirm();
                }
            }))
                return true;
        }
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            if (client.onJsAlert(webView, s, s1, jsResult))
                return true;
        }
        return super.onJsAlert(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsBeforeUnload(com.tencent.smtt.sdk.WebView webView, String s, String s1, JsResult jsResult) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            if (client.onJsBeforeUnload(webView, s, s1, jsResult))
                return true;
        }
        return super.onJsBeforeUnload(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsConfirm(com.tencent.smtt.sdk.WebView webView, String s, String s1, final JsResult jsResult) {
        for (IWebChromeBaseClientListener listener : listeners) {
            if (listener.onJsConfirm(this.webView, s, s1, new com.priberix.webview.webview.compat.JsResult() {

                @Override
                public void cancel() {
                    if (null != jsResult)
                        jsResult.cancel();
                }

                @Override
                public void confirm() {
                    if (null != jsResult)
                        jsResult.confirm();
                }
            }))
                return true;
        }
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            if (client.onJsConfirm(webView, s, s1, jsResult))
                return true;
        }
        return super.onJsConfirm(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsPrompt(com.tencent.smtt.sdk.WebView webView, String s, String s1, String s2, final JsPromptResult jsPromptResult) {
        for (IWebChromeBaseClientListener listener : listeners) {
            if (listener.onJsPrompt(this.webView, s, s1, s2, new com.priberix.webview.webview.compat.JsPromptResult() {
                @Override
                public void cancel() {
                    if (null != jsPromptResult)
                        jsPromptResult.cancel();
                }

                @Override
                public void confirm() {
                    if (null != jsPromptResult)
                        jsPromptResult.confirm();
                }

                @Override
                public void confirm(String s) {
                    if (null != jsPromptResult)
                        jsPromptResult.confirm(s);
                }
            }))
                return true;
        }
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            if (client.onJsPrompt(webView, s, s1, s2, jsPromptResult))
                return true;
        }
        return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
    }

    @Override
    public boolean onJsTimeout() {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onJsTimeout();
        }
        return super.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onPermissionRequest(permissionRequest);
        }
        super.onPermissionRequest(permissionRequest);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onPermissionRequestCanceled(permissionRequest);
        }
        super.onPermissionRequestCanceled(permissionRequest);
    }

    @Override
    public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int i) {
        for (IWebChromeBaseClientListener listener : listeners) {
            listener.onProgressChanged(this.webView, i);
        }
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onProgressChanged(webView, i);
        }
        super.onProgressChanged(webView, i);
    }

    @Override
    public void onReachedMaxAppCacheSize(long l, long l1, WebStorage.QuotaUpdater quotaUpdater) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onReachedMaxAppCacheSize(l, l1, quotaUpdater);
        }
        super.onReachedMaxAppCacheSize(l, l1, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(com.tencent.smtt.sdk.WebView webView, Bitmap bitmap) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onReceivedIcon(webView, bitmap);
        }
        super.onReceivedIcon(webView, bitmap);
    }

    @Override
    public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        for (IWebChromeBaseClientListener listener : listeners) {
            if (listener instanceof IWebChromeClientListener) {
                ((IWebChromeClientListener) listener).onReceivedTitle(this.webView, s);
            }
        }
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onReceivedTitle(webView, s);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(com.tencent.smtt.sdk.WebView webView, String s, boolean b) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onReceivedTouchIconUrl(webView, s, b);
        }
        super.onReceivedTouchIconUrl(webView, s, b);
    }

    @Override
    public void onRequestFocus(com.tencent.smtt.sdk.WebView webView) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onRequestFocus(webView);
        }
        super.onRequestFocus(webView);
    }

    @Override
    public void onShowCustomView(View view, int i, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onShowCustomView(view, i, customViewCallback);
        }
        super.onShowCustomView(view, i, customViewCallback);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onShowCustomView(view, customViewCallback);
        }
        super.onShowCustomView(view, customViewCallback);
    }

    @Override
    public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<android.net.Uri[]> valueCallback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
        for (IWebChromeBaseClientListener listener : listeners) {
            if (listener instanceof IWebChromeClientListener
                    && ((IWebChromeClientListener) listener).onShowFileChooser(webView, valueCallback, fileChooserParams))
                return true;
        }
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            if (client.onShowFileChooser(webView, valueCallback, fileChooserParams))
                return true;
        }
        return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.openFileChooser(valueCallback, s, s1);
        }
        super.openFileChooser(valueCallback, s, s1);
    }

    /**
     * Removing a listener that was never added does nothing; delegate clients cannot be removed
     * this way.
     */
    public void removeListener(IWebChromeBaseClientListener listener) {
        listeners.remove(listener);
    }

}
