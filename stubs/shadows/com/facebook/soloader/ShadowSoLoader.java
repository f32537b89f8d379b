package com.facebook.soloader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for SoLoader's setup of the app's native library folders, which Android makes and the
 * JVM has not: nothing to set up. React Native's native maps and arrays are kept in Java by the
 * shadows in com.facebook.react.bridge.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
