package com.android.internal.util;

/**
 * Stand-in for the platform's hidden Predicate interface (in older Android's framework, gone from
 * the SDK that Robolectric runs), which Fresco 1.3's image pipeline (React Native's image library)
 * uses for its cache filters. On a device the framework's own class is loaded instead.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
