/*
 * Wraps android.util.Base64 with the NO_WRAP flag, so encoded output has no line breaks. Null or
 * empty input gets an empty result instead of an error. The String overloads turn text into bytes
 * with the platform default charset before coding. The ToString variants turn the coded bytes into
 * text with a named charset, UTF-8 by default.
 */
package com.priberix.gacommon.util;

import android.util.Base64;

import com.priberix.burycode.CollectionTryCatchInfo;

/**
 * base64工具类
 */
public class Base64Utils {
    public static byte[] decode(String base64) {
        if (StringUtils.isEmpty(base64)) {
            return new byte[0];
        }
        return decode(base64.getBytes());
    }

    public static byte[] decode(byte[] base64) {
        if (base64 == null || base64.length == 0) {
            return new byte[0];
        }
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which this method
        // lets through. The decodeToString overloads catch it and return an empty string.
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    public static String decodeToString(String base64) {
        return decodeToString(base64, "UTF-8");
    }

    /**
     * Empty input, malformed Base64 and an unsupported charsetName all end in an empty string.
     */
    public static String decodeToString(String base64, String charsetName) {
        try {
            if (!StringUtils.isEmpty(base64)) {
                return new String(decode(base64), charsetName);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "";
    }

    public static String decodeToString(byte[] base64) {
        return decodeToString(base64, "UTF-8");
    }

    public static String decodeToString(byte[] base64, String charsetName) {
        try {
            if (base64 != null && base64.length > 0) {
                return new String(decode(base64), charsetName);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] encode(String str) {
        if (StringUtils.isEmpty(str)) {
            return new byte[0];
        }
        return encode(str.getBytes());
    }

    public static byte[] encode(byte[] str) {
        if (str == null || str.length == 0) {
            return new byte[0];
        }
        return Base64.encode(str, Base64.NO_WRAP);
    }

    public static String encodeToString(String str) {
        return encodeToString(str, "UTF-8");
    }

    /**
     * Base64 output is ASCII, so charsetName matters only in that it must be a known name; an
     * unknown one throws and yields an empty string.
     */
    public static String encodeToString(String str, String charsetName) {
        try {
            if (!StringUtils.isEmpty(str)) {
                return new String(encode(str), charsetName);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "";
    }

    public static String encodeToString(byte[] str) {
        return encodeToString(str, "UTF-8");
    }


    public static String encodeToString(byte[] str, String charsetName) {
        try {
            if (str != null && str.length > 0) {
                return new String(encode(str), charsetName);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return "";
    }
}
