/*
 * Stand-in for the syrovia barcode codec (not served): the QR module matrix (1 dark, 0 light),
 * read from ZXing's encoder matrix.
 */
package com.syrovia.codec.qrcode.encoder;

public final class ByteMatrix {
    private final com.google.zxing.qrcode.encoder.ByteMatrix matrix;

    ByteMatrix(com.google.zxing.qrcode.encoder.ByteMatrix matrix) {
        this.matrix = matrix;
    }

    public int getWidth() {
        return matrix.getWidth();
    }

    public int getHeight() {
        return matrix.getHeight();
    }

    public int get(int x, int y) {
        return matrix.get(x, y);
    }
}
