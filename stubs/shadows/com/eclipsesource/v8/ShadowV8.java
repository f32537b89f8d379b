package com.eclipsesource.v8;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for J2V8's native engine (libj2v8 cannot load on the JVM): no library is loaded and
 * V8's native calls do nothing, so a runtime is created, methods register on it and scripts are
 * accepted without running. No JavaScript is executed. Registered in robolectric.properties.
 */
@Implements(V8.class)
public class ShadowV8 {

    @Implementation
    protected static void load(String tmpDirectory) {
    }

    @Implementation
    protected static void checkNativeLibraryLoaded() {
    }
}
