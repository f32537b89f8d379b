package com.facebook.react.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for React Native's Arguments factory (its WritableNativeMap/Array need libreactnativejni,
 * which cannot load on the JVM): new maps and arrays are the Java-only ones RN ships itself.
 * Registered in robolectric.properties.
 */
@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
