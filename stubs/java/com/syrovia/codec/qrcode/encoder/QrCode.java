/*
 * Stand-in for the syrovia barcode codec (not served): an encoded QR symbol (ZXing's QRCode).
 */
package com.syrovia.codec.qrcode.encoder;

import com.google.zxing.qrcode.encoder.QRCode;

public final class QrCode {
    private final QRCode code;

    QrCode(QRCode code) {
        this.code = code;
    }

    public ByteMatrix getMatrix() {
        return new ByteMatrix(code.getMatrix());
    }
}
