package com.facebook.react.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the loading of libreactnativejni (React Native's bridge library, Android only): the
 * native maps and arrays it would serve are kept in Java by ShadowNativeMap and ShadowNativeArray.
 */
@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    protected static void staticInit() {
    }
}
