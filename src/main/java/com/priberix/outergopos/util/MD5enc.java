package com.priberix.outergopos.util;

/**
 * The request signature: MD5 of the text, as 32 upper-case hex digits.
 */
public class MD5enc {

    public static String MD5_2(String text) {
        return MD5.md5(text).toUpperCase();
    }
}
