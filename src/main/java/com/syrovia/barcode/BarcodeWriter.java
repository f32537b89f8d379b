/*
 * Holds shared helpers for barcode writers. Subclasses implement encode and sanitizeContents, and
 * createHints turns the string-keyed option map into EncodeHintType2 hints for the encoder. When
 * no character set is given, the writer picks ISO-8859-1 or UTF-8 from the sanitized contents. The
 * static helpers convert bit matrices to black-and-white bitmaps, compute luminance, change bitmap
 * configs onto a white background, rotate bitmaps, read resources with defaults, and register or
 * unregister broadcast receivers through reflection.
 */
package com.syrovia.barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.syrovia.codec.EncodeHintType2;
import com.syrovia.codec.matrix.BitMatrix2;
import com.syrovia.common.EncodingSegment;
import com.syrovia.common.ReflectionUtils;
import com.syrovia.common.Rotatable;
import com.syrovia.view.ResourceLookup;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 条码生成类的父类。
 */
public abstract class BarcodeWriter {
    /**
     * 生成条码及其扩展选项
     */
    protected final Map<String, Object> hints;

    /**
     * A null map is replaced by an empty HashMap, so later hints.get calls never need a null
     * check; a non-null map is kept as the same instance.
     */
    protected BarcodeWriter(Map<String, Object> hints) {
        this.hints = hints == null ? new HashMap<String, Object>() : hints;
    }

    /**
     * Subclasses fit the barcode into the requested width and height and return it wrapped in an
     * EncodeResult.
     */
    public abstract EncodeResult encode(String contents, int width, int height);

    /**
     * 处理条码内容。
     *
     * @param contents 条码内容
     * @return 处理后的条码内容
     */
    protected abstract String sanitizeContents(String contents);

    /**
     * 获取条码生成参数
     *
     * @param contents 条码内容
     * @return 条码生成参数
     */
    protected Map<EncodeHintType2, Object> createHints(String contents) {
        // A fresh map per call, keyed by EncodeHintType2. Only the MARGIN and CHARACTER_SET
        // entries of the string-keyed options are copied here.
        Map<EncodeHintType2, Object> hints = new HashMap<>();

        // Margin
        Object value = this.hints.get("MARGIN");
        if (value != null) {
            hints.put(EncodeHintType2.MARGIN, value);
        } else {
            // With no MARGIN option, the encoder is told to add no quiet zone.
            hints.put(EncodeHintType2.MARGIN, 0);
        }

        // Character Set
        value = this.hints.get("CHARACTER_SET");
        if (value != null) {
            hints.put(EncodeHintType2.CHARACTER_SET, value);
        } else {
            // Without characters beyond Latin-1, use ISO-8859-1
            contents = sanitizeContents(contents);
            // The check runs on sanitized contents, so an empty input is tested as whatever the
            // subclass substitutes. For example, "café" has only characters at or below U+00FF and
            // gets ISO-8859-1, while "€" (U+20AC) gets UTF-8. Characters outside the BMP are
            // stored as surrogates in U+D800–U+DFFF, so they also select UTF-8.
            boolean isLatin1 = TextUtils.isEmpty(contents)
                    || !Pattern.compile("[\u0100-\uffff]").matcher(contents).find();
            if (isLatin1) {
                hints.put(EncodeHintType2.CHARACTER_SET, "ISO-8859-1");
            } else {
                hints.put(EncodeHintType2.CHARACTER_SET, "UTF-8");
            }
        }

        return hints;
    }

    /**
     * Converts a BitMatrix to a Bitmap.
     */
    public static Bitmap toBitmap(BitMatrix2 bitMatrix) {
        // Builds one row-major ARGB array: a set module becomes opaque black and a clear one
        // opaque white. All pixels are then written to the bitmap in one setPixels call.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        int black = 0xff000000;
        int white = 0xffffffff;

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? black : white;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    public static int getLuminance(int color) {
        // A fully transparent pixel counts as white (255), whatever its RGB values.
        if (Color.alpha(color) == 0)
            return 0xff;

        // The fixed-point weights add up to 65536 (about 0.30, 0.59 and 0.11), so the shift by 16
        // gives 0–255. For example, pure white gives 255×65536>>16 = 255, and pure red gives
        // 255×19661>>16 = 76.
        int l = Color.red(color) * 19661 + Color.green(color) * 38666 + Color.blue(color) * 7209;
        return (l >> 16) & 0xff;
    }

    public static Bitmap convertConfig(Bitmap src, Bitmap.Config config) {
        if (src == null)
            return null;

        // When the config already matches, the same Bitmap object is returned, not a copy.
        if (src.getConfig() == config)
            return src;

        try {
            Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), config);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(false);
            paint.setSubpixelText(true);
            paint.setDither(true);

            Canvas canvas = new Canvas(dst);
            // Filling with white before drawing makes transparent source pixels come out white in
            // the new bitmap.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(src, 0, 0, paint);

            return dst;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取布尔类型的资源值。
     *
     * @param id  资源ID
     * @param def 资源不存在时的默认值
     * @return 布尔类型的资源值
     */
    public static boolean getBooleanResource(final int id, boolean def) {
        // Reads the resource as a string and lets EncodingSegment.parse turn it into a boolean,
        // with def as its fallback.
        return EncodingSegment.parse(ResourceLookup.getString(id), def);
    }

    /**
     * 获取字符串类型的资源值。
     *
     * @param id  资源ID
     * @param def 资源不存在时的默认值
     * @return 字符串类型的资源值
     */
    public static String getStringResource(int id, String def) {
        String ret = ResourceLookup.getString(id);
        return ret == null ? def : ret;
    }

    public static Intent registerReceiverSafely(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context != null && receiver != null) {
            // The registerReceiver(BroadcastReceiver, IntentFilter) method is looked up on the
            // context's runtime class through ReflectionUtils and invoked the same way.
            Class<?> clazz = context.getClass();
            Method method = ReflectionUtils.getMethod(clazz, "registerReceiver",
                    BroadcastReceiver.class, IntentFilter.class);

            if (method == null)
                return null;

            Object intent = ReflectionUtils.invoke(method, context, receiver, filter);
            if (intent instanceof Intent)
                return (Intent) intent;
        }

        // Returns null for a null context or receiver, when the method is not found, or when the
        // call does not return an Intent.
        return null;
    }

    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            Class<?> clazz = context.getClass();
            Method method = ReflectionUtils.getMethod(clazz, "unregisterReceiver",
                    BroadcastReceiver.class);

            if (method == null)
                return;

            // Does nothing for a null context or receiver, or when
            // unregisterReceiver(BroadcastReceiver) is not found.
            ReflectionUtils.invoke(method, context, receiver);
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, Rotatable opt) {
        if(bitmap == null) return null;

        // Rotates about the bitmap's centre by the angle from opt. Bitmap.createBitmap with a
        // matrix sizes the result to the rotated bounds, so 90° turns a 200×100 bitmap into
        // 100×200. Filtering is on, and any exception gives null.
        Matrix matrix = new Matrix();
        float centerX = (float) bitmap.getWidth() / 2;
        float centerY = (float) bitmap.getHeight() / 2;
        matrix.setRotate(opt.getDegrees(), centerX, centerY);

        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
