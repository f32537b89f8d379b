/*
 * Stand-in for the syrovia barcode codec (not served): the barcode formats its writers name.
 * The encoding itself is handed on to ZXing (com.google.zxing).
 */
package com.syrovia.codec;

public enum BarcodeFormat2 {
    QR_CODE, CODE_128, CODE_39, CODE_93, EAN_13, EAN_8, UPC_A, UPC_E, ITF, CODABAR
}
