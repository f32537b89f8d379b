// Stands in for LitePal (org.litepal.guolindev:core, not served): the column annotation.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * LitePal's own Column also declares unique, defaultValue and ignore.
     */
    boolean nullable() default true;
}
