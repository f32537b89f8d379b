package com.priberix.webview.injector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module method reachable from a page's script. injectJs = false: the page's own bridge
 * script already declares it, so the injector writes no script for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsMethod {
    /**
     * RUNTIME retention keeps this readable by reflection while the app runs.
     */
    boolean injectJs() default true;
}
