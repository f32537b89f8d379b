/*
 * Rethrows a Throwable either unchanged or wrapped, so checked exceptions can be thrown without
 * being declared.
 */
package com.priberix.burycode.okhttp.util;

public class ExceptionUtil {

    public static <T extends Throwable> void propagateIfInstanceOf(Throwable throwable,
                                                                   Class<T> classToPropagate) throws T {
        if (classToPropagate.isInstance(throwable)) {
            throw (T) throwable;
        }
    }

    public static RuntimeException propagate(Throwable throwable) {
        propagateIfInstanceOf(throwable, Error.class);
        propagateIfInstanceOf(throwable, RuntimeException.class);
        // Reached only for checked throwables, which get wrapped. The return type lets callers
        // write throw propagate(e).
        throw new RuntimeException(throwable);
    }

    /**
     * 大胆的向上抛
     */
    public static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        // The cast to T is unchecked, so t is thrown as it is, even if it is a checked exception.
        throw (T) t;
    }

}
