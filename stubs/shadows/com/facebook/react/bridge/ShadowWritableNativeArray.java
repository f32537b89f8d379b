/*
 * Each push appends to ShadowNativeArray's Java list, and initHybrid returns null, so no native
 * peer is made as React Native would make one.
 */
package com.facebook.react.bridge;

import com.facebook.jni.HybridData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for WritableNativeArray's native writes (libreactnativejni): see ShadowNativeArray. */
@Implements(WritableNativeArray.class)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {

    @Implementation
    protected static HybridData initHybrid() {
        return null;
    }

    @Implementation
    public void pushNull() {
        values.add(null);
    }

    @Implementation
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Implementation
    public void pushDouble(double value) {
        values.add(value);
    }

    @Implementation
    public void pushInt(int value) {
        values.add((double) value);
    }

    @Implementation
    public void pushString(String value) {
        values.add(value);
    }

    @Implementation
    public void pushArray(WritableArray value) {
        values.add(toNative(value));
    }

    @Implementation
    public void pushMap(WritableMap value) {
        values.add(toNative(value));
    }
}
