/*
 * Stand-in for the syrovia barcode codec (not served): a 2D bit matrix, kept in ZXing's BitMatrix.
 */
package com.syrovia.codec.matrix;

import com.google.zxing.common.BitMatrix;

public final class BitMatrix2 {
    private final BitMatrix matrix;

    public BitMatrix2(int width, int height) {
        matrix = new BitMatrix(width, height);
    }

    public int getWidth() {
        return matrix.getWidth();
    }

    public int getHeight() {
        return matrix.getHeight();
    }

    public boolean get(int x, int y) {
        return matrix.get(x, y);
    }

    public void setRegion(int left, int top, int width, int height) {
        matrix.setRegion(left, top, width, height);
    }
}
