/*
 * Converts Android Bitmaps to and from Base64 strings. Bitmaps are flattened onto white and
 * encoded as JPEG at quality 100, and decoding goes through BitmapFactory.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64BitmapUtil {
    public Base64BitmapUtil() {
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;

        try {
            // A null bitmap returns null without encoding.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 100 has no alpha channel, so the bitmap is drawn onto a white
                // background first and transparent pixels stay white before thresholding.
                Bitmap opaque = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(opaque);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                opaque.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos);
                // Only the temporary opaque copy is recycled; the caller's bitmap stays usable.
                opaque.recycle();
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // bytes.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, android.util.Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }

        }

        return result;
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, android.util.Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
