package com.facebook.react.bridge;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native half of React Native's NativeMap (libreactnativejni): the entries live in
 * a Java map. Values are kept as JS would see them: Boolean, Double, String, null, ReadableNativeMap,
 * ReadableNativeArray.
 */
@Implements(NativeMap.class)
public class ShadowNativeMap {
    final Map<String, Object> values = new LinkedHashMap<>();

    @Implementation
    public String toString() {
        return new JSONObject(ShadowNativeArray.toJava(values)).toString();
    }
}
