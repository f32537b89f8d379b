/*
 * Encodes a mixed Chinese and ASCII string with QrCodeWriter and draws the resulting matrix as a
 * bitmap through BarcodeWriter.toBitmap. It then reads the bitmap's pixels back with ZXing and
 * expects to get the same string.
 */
package com.syrovia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Native graphics mode gives Bitmap real pixel storage, which getPixels and the ZXing decode below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class QrCodeWriterTest {

    @Test
    public void qrBitmapDecodesBackToTheText() throws Exception {
        Map<String, Object> hints = new HashMap<>();
        hints.put("MARGIN", 4);
        hints.put("ERROR_CORRECTION", 1);
        EncodeResult result = new QrCodeWriter(hints).encode("货架 A-12 / 6901234567892", 240, 240);

        Bitmap bitmap = BarcodeWriter.toBitmap(result.matrix);
        // scaled up to fill the requested size
        assertTrue(bitmap.getWidth() > result.width * 2 && bitmap.getWidth() <= 240);
        // getPixels with a stride equal to the bitmap width fills this array row by row with ARGB
        // ints, the layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white modules before
        // MultiFormatReader searches them. When no code is found, decode throws ZXing's
        // NotFoundException, which fails the test through the throws clause.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("货架 A-12 / 6901234567892", text);
    }
}
