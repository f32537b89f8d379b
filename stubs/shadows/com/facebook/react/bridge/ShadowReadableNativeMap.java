/*
 * Reads come from the Java map that ShadowNativeMap holds, not from a map copied out of React
 * Native's native code; any read by key other than hasKey throws NoSuchKeyException when the key
 * is absent.
 */
package com.facebook.react.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Iterator;

/** Stand-in for ReadableNativeMap's native reads (libreactnativejni): see ShadowNativeMap. */
@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap extends ShadowNativeMap {

    private Object value(String key) {
        if (!values.containsKey(key)) {
            throw new NoSuchKeyException(key);
        }
        return values.get(key);
    }

    @Implementation
    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    @Implementation
    public boolean isNull(String key) {
        return value(key) == null;
    }

    @Implementation
    public boolean getBoolean(String key) {
        return ShadowNativeArray.checked(value(key), Boolean.class, key);
    }

    @Implementation
    public double getDouble(String key) {
        return ShadowNativeArray.checked(value(key), Double.class, key);
    }

    @Implementation
    public int getInt(String key) {
        return ShadowNativeArray.checked(value(key), Double.class, key).intValue();
    }

    @Implementation
    public String getString(String key) {
        Object v = value(key);
        return v == null ? null : ShadowNativeArray.checked(v, String.class, key);
    }

    @Implementation
    public ReadableNativeArray getArray(String key) {
        Object v = value(key);
        return v == null ? null : ShadowNativeArray.checked(v, ReadableNativeArray.class, key);
    }

    @Implementation
    public ReadableNativeMap getMap(String key) {
        Object v = value(key);
        return v == null ? null : ShadowNativeArray.checked(v, ReadableNativeMap.class, key);
    }

    @Implementation
    public ReadableType getType(String key) {
        return ShadowNativeArray.typeOf(value(key));
    }

    @Implementation
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Implementation
    public HashMap<String, Object> toHashMap() {
        return ShadowNativeArray.toJava(values);
    }
}
