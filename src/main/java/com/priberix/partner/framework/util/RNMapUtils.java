/*
 * Converts plain Java lists and maps, such as Gson-parsed LinkedTreeMap trees, into React Native
 * bridge WritableArray and WritableMap values. It also reads ints from a ReadableMap that may hold
 * them as strings. The two switch methods call each other for nested maps and lists, choosing the
 * bridge call by the element's runtime class name. Null elements, and values of any class not
 * listed such as Long or Float, are skipped without conversion.
 */
package com.priberix.partner.framework.util;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @description rn 数据结构化工具类
 */

public class RNMapUtils {

    /**
     * Returns -1 when the key is absent or the string does not parse; for example, "12" gives 12
     * and "abc" gives -1. If getString throws, as for a value stored as a number, the value is
     * read with getInt instead.
     */
    public static int getIntSafe(ReadableMap map, String key) {
        int intValue = -1;
        if (map.hasKey(key)) {
            try {
                String stringValue = map.getString(key);
                try {
                    intValue = Integer.parseInt(stringValue);
                }
                catch (NumberFormatException ignored) {}

            }
            catch (Exception ex) {
                CollectionTryCatchInfo.collectCatchException(ex);
                intValue = map.getInt(key);
            }
        }
        return intValue;
    }

    public static WritableArray switchListToWritableArray(ArrayList list) {
        WritableArray replyParams = new WritableNativeArray();
        for (Object bean : list) {
            if (bean == null) {
                continue;
            }
            Class clazz = bean.getClass();
            if (clazz == null) {
                continue;
            }
            String className = clazz.getName();
            // Matching uses the exact class name, so subclasses of the listed types and other
            // collections such as LinkedList fall through and are dropped.
            switch (className) {
                case "java.lang.Integer":
                    replyParams.pushInt((Integer) bean);
                    break;
                case "java.lang.Boolean":
                    replyParams.pushBoolean((Boolean) bean);
                    break;
                case "java.lang.Double":
                    replyParams.pushDouble((Double) bean);
                    break;
                case "java.lang.String":
                    replyParams.pushString((String) bean);
                    break;
                case "com.facebook.react.bridge.WritableNativeMap":
                    replyParams.pushMap((WritableMap) bean);
                    break;
                case "com.google.gson.internal.LinkedTreeMap":
                case "java.util.HashMap":
                case "java.util.Map":
                    // The cast assumes string keys, and nested maps are converted recursively.
                    replyParams.pushMap(switchMapToWriteable((Map<String, Object>) bean));
                    break;
                case "java.util.ArrayList":
                    // Nested lists recurse. For example, [1, ["a"], {k: true}] becomes an array
                    // holding an int, an array with one string, and a map.
                    replyParams.pushArray(switchListToWritableArray((ArrayList) bean));
                    break;
            }
        }
        return replyParams;
    }

    /**
     * Iterates the key set and looks up each value. Entries with null values are left out of the
     * result, so JavaScript sees them as missing keys rather than as null.
     */
    public static WritableMap switchMapToWriteable(Map<String, Object> map) {
        WritableMap replyParams = Arguments.createMap();
        Set<String> set = map.keySet();
        for (String key : set) {
            Object bean = map.get(key);
            if (bean == null) {
                continue;
            }
            String className = bean.getClass().getName();
            switch (className) {
                case "java.lang.Integer":
                    replyParams.putInt(key, (Integer) bean);
                    break;
                case "java.lang.Boolean":
                    replyParams.putBoolean(key, (Boolean) bean);
                    break;
                // Gson yields every JSON number as Double when parsing into a map, so a parsed 3
                // arrives here and is sent as 3.0.
                case "java.lang.Double":
                    replyParams.putDouble(key, (Double) bean);
                    break;
                case "java.lang.String":
                    replyParams.putString(key, (String) bean);
                    break;
                case "com.facebook.react.bridge.WritableNativeMap":
                    replyParams.putMap(key, (WritableMap) bean);
                    break;
                case "com.google.gson.internal.LinkedTreeMap":
                    // Gson parses JSON objects into LinkedTreeMap, which is converted recursively
                    // like the other map types.
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) bean;
                    replyParams.putMap(key, switchMapToWriteable(linkedTreeMap));
                    break;
                case "java.util.HashMap":
                case "java.util.Map":
                    Map mapTemp = (HashMap) bean;
                    replyParams.putMap(key, switchMapToWriteable(mapTemp));
                    break;
                case "java.util.ArrayList":
                    replyParams.putArray(key, switchListToWritableArray((ArrayList) bean));
                    break;
            }
        }
        return replyParams;
    }
}
