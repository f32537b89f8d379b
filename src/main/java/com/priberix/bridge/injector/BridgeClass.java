package com.priberix.bridge.injector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bridge module. name is the module name a page's message gives as className; an empty
 * name or "empty_name" leaves the module under its simple class name less a "Module" suffix
 * ("system" for SystemModule), and a message without a
 * className reaches any module that has the method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BridgeClass {
    /**
     * Compared ignoring case, so "EMPTY_NAME" also falls back to the class name.
     */
    String name() default "empty_name";
}
