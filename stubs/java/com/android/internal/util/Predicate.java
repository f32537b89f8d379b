package com.android.internal.util;

/**
 * Stands in for the platform's hidden Predicate interface (gone from the SDK 35 framework that
 * Robolectric serves), which Fresco 1.3.0's image pipeline and memory caches are written against.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
