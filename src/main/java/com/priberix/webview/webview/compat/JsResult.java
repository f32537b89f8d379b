package com.priberix.webview.webview.compat;

/**
 * The answer to a page's alert or confirm dialog, whatever engine shows it.
 */
public interface JsResult {
    /**
     * For a confirm dialog, confirm makes it return true and cancel makes it return false.
     */
    void cancel();

    void confirm();
}
