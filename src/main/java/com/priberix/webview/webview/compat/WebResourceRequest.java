package com.priberix.webview.webview.compat;

import android.net.Uri;

import java.util.Map;

/**
 * A page's resource request, whatever engine made it.
 */
public interface WebResourceRequest {
    String getMethod();

    Map<String, String> getRequestHeaders();

    Uri getUrl();

    boolean hasGesture();

    /**
     * True for the top-level page load, false for its subresources.
     */
    boolean isForMainFrame();

    boolean isRedirect();
}
