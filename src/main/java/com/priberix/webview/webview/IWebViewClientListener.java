/*
 * Adds certificate errors to the load events; the listener decides through the handler whether
 * that load goes on.
 */
package com.priberix.webview.webview;

import android.net.http.SslError;

import com.priberix.webview.webview.compat.ISslErrorHandler;

public interface IWebViewClientListener extends IWebViewBaseClientListener {

    void onReceivedSslError(IWebViewPage view, ISslErrorHandler handler, SslError error);
}
