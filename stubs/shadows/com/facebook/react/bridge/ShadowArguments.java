package com.facebook.react.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for React Native's Arguments factory under Robolectric: new maps and arrays are the
 * native ones, whose native half ShadowNativeMap / ShadowNativeArray keep in Java. (Java-only maps
 * would not mix: modules push Arguments.makeNativeMap results into createArray results, and a
 * JavaOnlyArray reads its items back as JavaOnlyMap.) Registered in robolectric.properties.
 */
@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableMap createMap() {
        return new WritableNativeMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
