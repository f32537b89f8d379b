/*
 * Stand-in for the syrovia barcode codec (not served): QR error correction levels, in ZXing's order.
 */
package com.syrovia.codec.qrcode.level;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public enum ErrorCorrectionLevel2 {
    L(ErrorCorrectionLevel.L), M(ErrorCorrectionLevel.M), Q(ErrorCorrectionLevel.Q), H(ErrorCorrectionLevel.H);

    public final ErrorCorrectionLevel zxing;

    ErrorCorrectionLevel2(ErrorCorrectionLevel zxing) {
        this.zxing = zxing;
    }
}
