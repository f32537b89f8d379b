/*
 * Static helpers for the database layer: checks for blank text, connect words, comparison symbols
 * and sort directions; exact-class tests on values; conversion of one value into a ContentValues
 * entry; and ordering of VersionModel lists by a numeric version. The type tests call getClass(),
 * so they need a non-null argument, which is why putCvRealValues handles null before using them.
 */
package com.priberix.gadbmodule.util;

import android.content.ContentValues;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gadbmodule.rulesmodel.VersionModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Util {
    /**
     * Treats null, whitespace-only text and the word "null" in any case, after trimming, as empty,
     * so "  NULL " returns true.
     */
    public static boolean isEmpty(String str) {
        return null == str || "".equalsIgnoreCase(str.trim()) || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean supportConnect(String msg) {
        return "or".equalsIgnoreCase(msg) || "and".equalsIgnoreCase(msg);
    }

    public static boolean supportSymbol(String msg) {
        return "=".equals(msg) || "<".equals(msg) || ">".equals(msg) || "<=".equals(msg) || ">=".equals(msg) || "<>".equals(msg);
    }

    /**
     * Only these exact classes pass; a Boolean or Short returns false, and Object.class matches
     * only an instance of plain Object.
     */
    public static boolean isSupportType(Object target) {
        Class aClass = target.getClass();
        return aClass == Integer.class || aClass == String.class || aClass == Float.class || aClass == Double.class || aClass == Long.class || aClass == Object.class;
    }

    public static boolean isDecimalType(Object target) {
        Class aClass = target.getClass();
        return aClass == Double.class || aClass == Float.class;
    }

    public static boolean isInteger(Object target) {
        return target.getClass() == Integer.class;
    }

    public static boolean isDouble(Object target) {
        return target.getClass() == Double.class;
    }

    public static boolean isLong(Object target) {
        return target.getClass() == Long.class;
    }

    public static boolean supportSort(String msg) {
        return "asc".equalsIgnoreCase(msg) || "desc".equalsIgnoreCase(msg);
    }

    public static boolean isFloat(Object target) {
        return target.getClass() == Float.class;
    }

    public static boolean isString(Object target) {
        return target.getClass() == String.class;
    }


    /**
     * Picks the ContentValues put overload from the value's exact class, so integers, longs,
     * floats, doubles and strings keep their types; null becomes an explicit null entry for the
     * key.
     */
    public static void putCvRealValues(ContentValues contentValues, String key, Object value) {
        if (value == null) {
            contentValues.putNull(key);
            return;
        } else {
            if (isInteger(value))
                contentValues.put(key, (Integer) value);
            else if (isLong(value))
                contentValues.put(key, (Long) value);
            else if (isString(value))
                contentValues.put(key, (String) value);
            else if (isFloat(value))
                contentValues.put(key, (Float) value);
            else if (isDouble(value))
                contentValues.put(key, (Double) value);
            else {
                // Any other type, such as a Boolean or a List, is stored as the text that toJson
                // returns; if that throws, the exception is reported and printed and no entry is
                // written for the key.
                try {
                    contentValues.put(key, GsonUtil.getGson().toJson(value));
                } catch (Exception e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sorts the list in place by the int from getObjVersion, smallest first, so "10" comes after
     * "9" where string order would put it first; equal versions keep their relative order because
     * Collections.sort is stable. A null or empty list returns at once.
     */
    public static void sortAscVersions(List<VersionModel> versionModelDtoList) {
        if (null == versionModelDtoList || versionModelDtoList.size() == 0)
            return;
        Collections.sort(versionModelDtoList, new Comparator<VersionModel>() {
            @Override
            public int compare(VersionModel o1, VersionModel o2) {
                int version1 = getObjVersion(o1.version);
                int version2 = getObjVersion(o2.version);
                return Integer.compare(version1, version2);
            }
        });
    }

    /**
     * Strings are parsed as base-10 integers ("12" gives 12, "1.5" throws NumberFormatException),
     * Doubles are truncated toward zero (2.9 gives 2), and any other type is cast to Integer,
     * which throws ClassCastException for a Long; a null argument throws NullPointerException at
     * the first class test.
     */
    public static int getObjVersion(Object object) {
        if (isString(object)) {
            return Integer.parseInt((String) object);
        } else if (isDouble(object))
            return (int) ((Double) object).doubleValue();
        else
            return (Integer) object;
    }

}
