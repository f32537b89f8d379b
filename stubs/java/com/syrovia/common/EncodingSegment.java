/*
 * Stand-in for syrovia's common classes (not served): the "encode in segments" option and the
 * boolean text parser the barcode writers use.
 */
package com.syrovia.common;

public final class EncodingSegment {
    public final boolean value;

    public EncodingSegment(boolean value) {
        this.value = value;
    }

    /**
     * "true"/"yes"/"on"/"1" give true, "false"/"no"/"off"/"0" give false, anything else def.
     */
    public static boolean parse(String text, boolean def) {
        if (text == null) {
            return def;
        }
        switch (text.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "true":
            case "yes":
            case "on":
            case "1":
                return true;
            case "false":
            case "no":
            case "off":
            case "0":
                return false;
            default:
                return def;
        }
    }
}
