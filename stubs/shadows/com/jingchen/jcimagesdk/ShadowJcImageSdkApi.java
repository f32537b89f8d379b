package com.jingchen.jcimagesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the native jcImageSdk image library (libjcImageSdk cannot load on the JVM): the
 * three steps the label printer SDK runs on a page before printing, done on Android bitmaps.
 * Images go in and out as Base64 text, as the SDK passes them. Registered in robolectric.properties.
 */
@Implements(jcImageSdkApi.class)
public class ShadowJcImageSdkApi {

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    /**
     * Whitens the margins (top, left, bottom, right, in dots); the size stays the same.
     */
    @Implementation
    protected static byte[] imageMarginPro(String address, int top, int left, int bottom, int right) {
        Bitmap bitmap = decode(address).copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y < top || y >= height - bottom || x < left || x >= width - right) {
                    bitmap.setPixel(x, y, Color.WHITE);
                }
            }
        }
        return encode(bitmap);
    }

    /**
     * Cuts top rows, left columns, bottom rows and right columns off the image.
     */
    @Implementation
    protected static byte[] imageCrop(String address, int top, int left, int bottom, int right) {
        Bitmap bitmap = decode(address);
        int width = Math.max(1, bitmap.getWidth() - left - right);
        int height = Math.max(1, bitmap.getHeight() - top - bottom);
        return encode(Bitmap.createBitmap(bitmap, left, top, width, height));
    }

    /**
     * One bit per dot: a dot darker than threshold is black (inverted when ifInvert). For a
     * preview the result is the black and white image; otherwise print rows of ceil(width / 8)
     * bytes, high bit first, 1 for black.
     */
    @Implementation
    protected static byte[] thresholdImageProcess(String address, boolean ifInvert, double pctBlack, int threshold, int dimGray, boolean preview) {
        Bitmap bitmap = decode(address);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] rows = new byte[rowBytes * height];
        Bitmap blackWhite = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = bitmap.getPixel(x, y);
                int gray = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
                boolean black = (gray < threshold) != ifInvert;
                if (black) {
                    rows[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                blackWhite.setPixel(x, y, black ? Color.BLACK : Color.WHITE);
            }
        }
        return preview ? encode(blackWhite) : rows;
    }

    private static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encode(out.toByteArray(), Base64.NO_WRAP);
    }
}
