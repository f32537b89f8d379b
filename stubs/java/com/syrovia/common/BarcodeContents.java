/*
 * Stand-in for syrovia's common classes (not served): a barcode's format and contents.
 */
package com.syrovia.common;

import com.syrovia.codec.BarcodeFormat2;

public final class BarcodeContents {
    public final BarcodeFormat2 format;
    public final String contents;

    public BarcodeContents(BarcodeFormat2 format, String contents) {
        this.format = format;
        this.contents = contents;
    }
}
