/*
 * Integer codes choosing where saveAndCompressImg writes the image file.
 */
package com.bradato.ui.as.tool.bitmaputils;

public interface ReturnType {
    public int SaveSDAndReturnFile = 1;
    public int SaveInteralAndReturnFile = 2;
    public int NoSaveAndReturnBase64 = 3;

}
