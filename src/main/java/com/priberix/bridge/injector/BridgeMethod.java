package com.priberix.bridge.injector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module method a page may call. name overrides the method name the page uses; isAsync
 * says the method answers later through its IBridgeCallback.IResult argument.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BridgeMethod {
    /**
     * Matched exactly, case included, against the message's method. Empty means the Java method
     * name.
     */
    String name() default "";

    boolean isAsync() default false;
}
