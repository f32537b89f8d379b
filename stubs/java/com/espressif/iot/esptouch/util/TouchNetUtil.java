package com.espressif.iot.esptouch.util;

/** Stand-in for ESP-Touch's TouchNetUtil (library not served): a BSSID "aa:bb:cc:dd:ee:ff" as 6 bytes. */
public class TouchNetUtil {
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
