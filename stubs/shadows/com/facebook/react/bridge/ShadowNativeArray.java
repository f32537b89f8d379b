package com.facebook.react.bridge;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native half of React Native's NativeArray (libreactnativejni): the items live in
 * a Java list, kept as JS would see them (see ShadowNativeMap).
 */
@Implements(NativeArray.class)
public class ShadowNativeArray {
    final List<Object> values = new ArrayList<>();

    @Implementation
    public String toString() {
        // React Native's NativeArray.toString is a native method that builds the JSON text in C++
        // from the array it holds in native memory; this shadow instead converts the Java-held
        // items, including nested native maps and arrays, to plain lists and maps and writes them
        // with org.json's JSONArray.
        return new JSONArray(toJava(values)).toString();
    }

    /** Stored value as plain Java: nested native maps and arrays become HashMap and ArrayList. */
    static Object toJava(Object value) {
        if (value instanceof NativeMap) {
            return toJava(((ShadowNativeMap) Shadow.extract(value)).values);
        }
        if (value instanceof NativeArray) {
            return toJava(((ShadowNativeArray) Shadow.extract(value)).values);
        }
        return value;
    }

    static HashMap<String, Object> toJava(Map<String, Object> map) {
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), toJava(e.getValue()));
        }
        return out;
    }

    static ArrayList<Object> toJava(List<Object> list) {
        ArrayList<Object> out = new ArrayList<>();
        for (Object o : list) {
            out.add(toJava(o));
        }
        return out;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }

    /** A map or array handed in from Java (JavaOnlyMap etc.) is copied into a native one. */
    static WritableNativeMap toNative(ReadableMap map) {
        if (map == null || map instanceof WritableNativeMap) {
            return (WritableNativeMap) map;
        }
        WritableNativeMap out = new WritableNativeMap();
        out.merge(map);
        return out;
    }

    static WritableNativeArray toNative(ReadableArray array) {
        if (array == null || array instanceof WritableNativeArray) {
            return (WritableNativeArray) array;
        }
        WritableNativeArray out = new WritableNativeArray();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null: out.pushNull(); break;
                case Boolean: out.pushBoolean(array.getBoolean(i)); break;
                case Number: out.pushDouble(array.getDouble(i)); break;
                case String: out.pushString(array.getString(i)); break;
                case Map: out.pushMap(toNative(array.getMap(i))); break;
                default: out.pushArray(toNative(array.getArray(i))); break;
            }
        }
        return out;
    }

    static <T> T checked(Object value, Class<T> type, String what) {
        if (!type.isInstance(value)) {
            throw new UnexpectedNativeTypeException("Value for " + what + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
