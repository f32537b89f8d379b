package com.priberix.webview.router;

/**
 * Takes over a web view's history: back and forward go through it instead of the view's own.
 */
public interface IRouter {
    /**
     * Replaces the view's own back step; the router decides where it goes.
     */
    void goBack();

    void goForward();
}
