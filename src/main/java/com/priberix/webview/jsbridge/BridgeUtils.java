package com.priberix.webview.jsbridge;

import android.view.View;

import com.priberix.webview.webview.IWebViewPage;

public class BridgeUtils {

    /**
     * Runs a "javascript:" script in the page, on the view's thread.
     */
    public static void excuteJs(final IWebViewPage page, final String js) {
        View view = page.getWebView();
        // post defers the load to the view's thread, even when called on it.
        view.post(new Runnable() {
            @Override
            public void run() {
                page.dLoadUrl(js);
            }
        });
    }

    /**
     * Puts text inside a single-quoted JS string literal.
     */
    public static String escape(String text) {
        // Backslashes go first so the escapes added after them are not doubled. U+2028 and U+2029
        // are escaped because they can break a JS string literal.
        return text.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
}
