/*
 * Class-level annotation kept at runtime, so it can be read by reflection; it gives a page its
 * GAPageType, standard unless set.
 */
package com.priberix.garouter.protocol.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface GAPageStyle {

    /**
     * @return 页面类型, default standard
     */
    GAPageType getPageType() default GAPageType.standard;
}
