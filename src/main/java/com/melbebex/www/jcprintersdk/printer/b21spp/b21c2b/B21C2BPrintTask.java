/*
 * Print task singleton for the B21 C2B model that changes how page size and page images are sent.
 * sendPageHeightAndPageWidth caps the width before sending it. getTrimmingData passes the bitmap
 * through margin padding, an equal crop on each side and thresholding in the image SDK, and
 * returns null if the padding or crop step gives null.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.jingchen.jcimagesdk.jcImageSdkApi;

import java.io.InputStream;
import java.io.OutputStream;

public class B21C2BPrintTask extends B21PrintTask {

    /**
     * Creates the one instance on first use, with the null test repeated inside the class lock.
     */
    public static B21PrintTask getInstance() {
        if (sB21C2BPrintTask == null) {
            synchronized (B21C2BPrintTask.class) {
                if (sB21C2BPrintTask == null) {
                    sB21C2BPrintTask = new B21C2BPrintTask();
                }
            }
        }
        return sB21C2BPrintTask;
    }

    private static B21C2BPrintTask sB21C2BPrintTask;

    @Override
    protected int sendPageHeightAndPageWidth(int pageHeight, int pageWidth, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        int pageWidthB21C2B;
        // Width is capped at 384, so 500 is sent as 384 and 300 as 300; height goes through
        // unchanged.
        if (pageWidth > 384) pageWidthB21C2B = 384;
        else pageWidthB21C2B = pageWidth;

        int result = DataSend.sendPageHeightWidth(pageHeight, pageWidthB21C2B, outputStream, inputStream, printCallback);
        return result;
    }

    @Override
    protected byte[] getTrimmingData(int pageWidth, int paddingTop, int paddingRight, int paddingBottom, int
                                     paddingLeft, Bitmap bitmap, boolean printVerification) {
        String base64 = Base64BitmapUtil.bitmapToBase64(bitmap);
        byte data[] = jcImageSdkApi.imageMarginPro(base64, paddingTop, paddingRight, paddingBottom, paddingLeft);

        if (data == null) {
            return null;
        }
        //左右边距要一样，所以进行一下裁剪
        int marginWidth = calculateCrop(pageWidth);
        // Integer halving means a crop width of 7 removes 3 from each side, while a width of 1
        // gives 0 and the crop is skipped.
        int margin1 = marginWidth / 2;
        if (margin1 != 0) {
            // Each SDK step returns bytes, which are turned back into a String before being passed
            // to the next step.
            data = jcImageSdkApi.imageCrop(new String(data), 0, margin1, 0, margin1);
            if (data == null) return null;
        }
        data = jcImageSdkApi.thresholdImageProcess(new String(data), false, 1.0, 127, 8, printVerification);
        return data;
    }
}
