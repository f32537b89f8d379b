/*
 * Each put writes into ShadowNativeMap's Java map, and initHybrid returns null, so no native peer
 * is made as React Native would make one.
 */
package com.facebook.react.bridge;

import com.facebook.jni.HybridData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for WritableNativeMap's native writes (libreactnativejni): see ShadowNativeMap. */
@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {

    @Implementation
    protected static HybridData initHybrid() {
        return null;
    }

    @Implementation
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Implementation
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Implementation
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Implementation
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Implementation
    public void putNull(String key) {
        values.put(key, null);
    }

    @Implementation
    public void putMap(String key, WritableMap value) {
        values.put(key, ShadowNativeArray.toNative(value));
    }

    @Implementation
    public void putArray(String key, WritableArray value) {
        values.put(key, ShadowNativeArray.toNative(value));
    }

    /**
     * Copies any ReadableMap entry by entry through its key iterator, while React Native's merge
     * accepts only a ReadableNativeMap.
     */
    @Implementation
    public void merge(ReadableMap source) {
        ReadableMapKeySetIterator it = source.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (source.getType(key)) {
                case Null: values.put(key, null); break;
                case Boolean: values.put(key, source.getBoolean(key)); break;
                case Number: values.put(key, source.getDouble(key)); break;
                case String: values.put(key, source.getString(key)); break;
                case Map: values.put(key, ShadowNativeArray.toNative(source.getMap(key))); break;
                default: values.put(key, ShadowNativeArray.toNative(source.getArray(key))); break;
            }
        }
    }
}
