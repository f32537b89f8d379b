/*
 * Checks JCAPI's barcode helpers under Robolectric: validation codes for each barcode type, the
 * standard width and the padded bitmap size of a Code 128 symbol, and that a generated QR code
 * decodes back to its text with ZXing.
 */
package com.melbebex.www.jcprintersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.melbebex.www.jcprintersdk.util.BarCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real pixel data, which the QR test reads back and decodes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class JCAPIBarcodeTest {

    @Test
    public void checksBarcodeContentByType() {
        JCAPI api = JCAPI.getInstance(null);
        // For the EAN-13 here, 6+0+2+4+6+8 plus 3×(9+1+3+5+7+9) is 128, so the check digit is 2
        // and the content passes with 0.
        assertEquals(0, api.checkBarcodeContent("6901234567892", BarCodeUtil.BARCODE_TYPE_EAN13));
        // wrong check digit, letters, nothing, unknown type
        assertEquals(1, api.checkBarcodeContent("6901234567895", BarCodeUtil.BARCODE_TYPE_EAN13));
        assertEquals(2, api.checkBarcodeContent("69012345678AB", BarCodeUtil.BARCODE_TYPE_EAN13));
        assertEquals(4, api.checkBarcodeContent(" ", BarCodeUtil.BARCODE_TYPE_CODE128));
        assertEquals(-1, api.checkBarcodeContent("123", 99));
        // UPC-E goes through its UPC-A form for the check digit
        assertEquals(5, BarCodeUtil.getCheckNumber(BarCodeUtil.BARCODE_TYPE_UPC_E, "0123456"));
    }

    @Test
    public void standardWidthAndBarcodeBitmap() {
        int width = JCAPI.getBarCodeStandardWidth("ABC-123", BarCodeUtil.BARCODE_TYPE_CODE128);
        assertTrue(width > 0);
        // Type 99 is not a barcode type, so the width is -1, just as checkBarcodeContent reports
        // for it.
        assertEquals(-1, JCAPI.getBarCodeStandardWidth("ABC-123", 99));
        Bitmap barcode = JCAPI.createBarCode("ABC-123", BarCodeUtil.BARCODE_TYPE_CODE128, 60, width, 10, 10, 5);
        // The test expects the two 10s to widen the bitmap by 20 in all and the 5 to be added to
        // the 60 height, giving 65.
        assertEquals(width + 20, barcode.getWidth());
        assertEquals(65, barcode.getHeight());
    }

    @Test
    public void createdQrCodeDecodesToItsContent() throws Exception {
        // The content mixes a query string with CJK characters, so the round trip also checks that
        // non-ASCII text survives encoding.
        Bitmap qr = JCAPI.createQrCode("https://example.com/p/1?q=标签", 200);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // the code is black on a transparent ground: print it on white with a quiet zone
        int margin = 20;
        int size = qr.getWidth() + 2 * margin;
        int[] page = new int[size * size];
        // 0xFFFFFFFF is opaque white, and only the code's non-transparent pixels are copied on
        // top, shifted by the margin.
        java.util.Arrays.fill(page, 0xFFFFFFFF);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (pixels[y * qr.getWidth() + x] != 0) {
                    page[(y + margin) * size + x + margin] = pixels[y * qr.getWidth() + x];
                }
            }
        }
        // RGBLuminanceSource ignores alpha, so without the white ground a transparent pixel of 0
        // would read as black and the code would be lost.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(size, size, page)))).getText();
        assertEquals("https://example.com/p/1?q=标签", text);
    }
}
