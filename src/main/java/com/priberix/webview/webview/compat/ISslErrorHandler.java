/*
 * Engine-neutral answer to a certificate error: cancel stops the load, proceed continues it.
 */
package com.priberix.webview.webview.compat;

public interface ISslErrorHandler {
    void cancel();

    void proceed();
}
