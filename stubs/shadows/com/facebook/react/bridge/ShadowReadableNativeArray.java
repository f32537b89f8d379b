/*
 * Reads come from the Java list that ShadowNativeArray holds, not from an array copied out of
 * React Native's native code.
 */
package com.facebook.react.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stand-in for ReadableNativeArray's native reads (libreactnativejni): see ShadowNativeArray. */
@Implements(ReadableNativeArray.class)
public class ShadowReadableNativeArray extends ShadowNativeArray {

    private Object value(int index) {
        return values.get(index);
    }

    @Implementation
    public int size() {
        return values.size();
    }

    @Implementation
    public boolean isNull(int index) {
        return value(index) == null;
    }

    @Implementation
    public boolean getBoolean(int index) {
        return checked(value(index), Boolean.class, "index " + index);
    }

    @Implementation
    public double getDouble(int index) {
        return checked(value(index), Double.class, "index " + index);
    }

    @Implementation
    public int getInt(int index) {
        return checked(value(index), Double.class, "index " + index).intValue();
    }

    @Implementation
    public String getString(int index) {
        Object v = value(index);
        return v == null ? null : checked(v, String.class, "index " + index);
    }

    @Implementation
    public ReadableNativeArray getArray(int index) {
        Object v = value(index);
        return v == null ? null : checked(v, ReadableNativeArray.class, "index " + index);
    }

    @Implementation
    public ReadableNativeMap getMap(int index) {
        Object v = value(index);
        return v == null ? null : checked(v, ReadableNativeMap.class, "index " + index);
    }

    @Implementation
    public ReadableType getType(int index) {
        return typeOf(value(index));
    }

    @Implementation
    public ArrayList<Object> toArrayList() {
        return toJava(values);
    }
}
