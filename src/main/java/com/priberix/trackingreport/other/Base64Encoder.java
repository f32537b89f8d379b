package com.priberix.trackingreport.other;

import android.util.Base64;

/**
 * Base64 (no line breaks) of the report's text fields.
 */
public class Base64Encoder {

    public static byte[] encode(byte[] data) {
        // Null gives an empty array rather than an exception.
        if (data == null) {
            return new byte[0];
        }
        // NO_WRAP: one line, with no line breaks inserted.
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
