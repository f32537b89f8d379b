package com.priberix.webview.webview.compat;

/**
 * The answer to a page's prompt(): confirm(value) is what prompt() returns to the script.
 */
public interface JsPromptResult extends JsResult {
    /**
     * The inherited confirm() and cancel() settle the prompt without a chosen value.
     */
    void confirm(String result);
}
