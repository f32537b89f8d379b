package com.priberix.webview.injector;

import com.priberix.bridge.IBridgeCallback;

/**
 * Puts bridge modules and scripts into a page.
 */
public interface IInjector {

    /**
     * When a script goes into the page: at once, at every page start, or at every page finish.
     */
    enum TYPE {
        /**
         * Scripts kept for ON_START or ON_FINISH run again at every matching page event.
         */
        IMMEDIATELY, ON_START, ON_FINISH
    }

    void injectObject(IBridgeCallback object);

    void injectObject(TYPE type, IBridgeCallback object);

    /**
     * classNames are extra names a message may use to reach the module.
     */
    void injectObject(IBridgeCallback object, String... classNames);

    void injectJs(TYPE type, String js);
}
