package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

/** Stand-in for ESP-Touch's ByteUtil (library not served): the string's UTF-8 bytes. */
public class ByteUtil {
    public static byte[] getBytesByString(String string) {
        return string == null ? null : string.getBytes(StandardCharsets.UTF_8);
    }
}
