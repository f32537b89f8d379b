/*
 * Stand-in for the syrovia barcode codec (not served): encoding hints, as ZXing's EncodeHintType.
 */
package com.syrovia.codec;

public enum EncodeHintType2 {
    MARGIN, CHARACTER_SET, QRCODE_VERSION, ERROR_CORRECTION, ENCODING_SEGMENT
}
