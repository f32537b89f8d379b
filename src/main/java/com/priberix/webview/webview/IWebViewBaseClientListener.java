/*
 * Receives a page's load events from whichever engine runs it, with requests and responses in
 * engine-neutral compat types. The page comes as an IWebViewPage, so one listener serves every
 * engine and can load urls or run script back through the bridge.
 */
package com.priberix.webview.webview;

import android.graphics.Bitmap;

import com.priberix.webview.webview.compat.WebResourceRequest;
import com.priberix.webview.webview.compat.WebResourceResponse;

import java.util.Map;

/**
 * Page-load events of a web view, whatever engine runs it.
 */
public interface IWebViewBaseClientListener {

    WebResourceResponse shouldInterceptRequest(IWebViewPage view, String url, WebResourceRequest request);

    boolean shouldOverrideUrlLoading(IWebViewPage view, String url, WebResourceRequest request);

    void onPageStarted(IWebViewPage view, String url, Bitmap favicon);

    void onPageFinished(IWebViewPage view, String url);

    void onReceivedError(IWebViewPage view, int errorCode, String description, String failingUrl, Map<String, String> headers);

    void onLoadResource(IWebViewPage view, String url);
}
