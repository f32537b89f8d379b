/*
 * Holds one decoded barcode as a mutable pair of format and text; both fields stay null until
 * their setters are called.
 */
package com.priberix.partner.framework.scan.zbar;

public class Result {
    private BarcodeFormat mBarcodeFormat;
    private String mContents;

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public String getContents() {
        return mContents;
    }

    public void setBarcodeFormat(BarcodeFormat mBarcodeFormat) {
        this.mBarcodeFormat = mBarcodeFormat;
    }

    public void setContents(String mContents) {
        this.mContents = mContents;
    }
}
