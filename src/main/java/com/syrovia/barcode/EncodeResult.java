/*
 * Fields that are set once in the constructor hold one barcode's contents, its position (x, y) and
 * size, and the matrix made for it.
 */
package com.syrovia.barcode;

import com.syrovia.codec.matrix.BitMatrix2;
import com.syrovia.common.BarcodeContents;

/**
 * 条码生成结果：条码内容、位置与尺寸，以及生成的点阵（生成失败时为 null）。
 */
public final class EncodeResult {
    public final BarcodeContents barcode;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final BitMatrix2 matrix;

    public EncodeResult(BarcodeContents barcode, int x, int y, int width, int height, BitMatrix2 matrix) {
        this.barcode = barcode;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.matrix = matrix;
    }
}
