/*
 * Prepares Android bitmaps for printing by scaling them, saving a snapshot and choosing a
 * black/white threshold. getHistogram counts red-channel values of an ARGB pixel array, and
 * getThreshold scans every cut point of such a histogram and keeps the one with the smallest
 * weighted sum of class variances. Scaling comes two ways: resizeImage goes through a Matrix and
 * filtered Bitmap.createBitmap, while flex samples source pixels by nearest neighbour.
 * getThreshValue returns a fixed 127, and no state is kept between calls.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap公用方法
 */
public class CommonBitmapUtil {
    /**
     * 获取灰度化阈值
     *
     * @param width     bitmap宽度
     * @param height    bitmap高度
     * @param histogram bitmap灰度直方图
     * @return 灰度化阈值
     */
    private static int getThreshold(int width, int height, int[] histogram) {
        int threshold;
        double ucount = 0;
        double[] value = new double[256];
        double vmax = 0;
        int u = 0;
        // For each cut t, values below t form the background class and values at t or above the
        // foreground class; value[t] ends as the proportion-weighted spread of that split.
        for (int t = 0; t < 256; t++) {
            double wb = 0, valueb = 0, wf = 0, valuef = 0, gf;
            for (int j = 0; j < t; j++) {
                wb = wb + histogram[j];
                valueb = valueb + histogram[j] * j;
            }

            // Total pixel count, the denominator of both class proportions; it equals the
            // histogram total only when the histogram was built from the same width and height.
            ucount = width * height;

            double tempb = wb / ucount;//背景比例
            if ((wb - 0) > 1e-6f) {
                valueb = 0;
            } else {
                valueb = valueb / wb;//背景平均灰度值
            }

            double gb = 0;//背景方差
            for (int j = 0; j < t; j++) {
                gb = gb + Math.pow(j - valueb, 2) * histogram[j];
            }
            if ((wb - 0) > 1e-6f) {
                gb = 0;
            } else {
                gb = gb / wb;//背景平均方差
            }

            //计算前景像素
            for (int j = t; j < histogram.length; j++) {
                wf = wf + histogram[j];
                valuef = valuef + histogram[j] * j;
            }

            double tempf = wf / ucount;// 前景比例
            if ((wf - 0) > 1e-6f) {
                valuef = 0;
            } else {
                valuef = valuef / wf;// 前景平均灰度值
            }
            double gf2 = 0;
            for (int j = t; j < histogram.length; j++) {
                gf2 = gf2 + Math.pow(j - valuef, 2) * histogram[j];
            }
            if ((wf - 0) > 1e-6f) {
                gf2 = 0;
            } else {
                gf2 = gf2 / wf;//前景平均方差
            }

            //使用最小类内离差法
            gf = tempb * gb + tempf * gf2;
            value[t] = gf;
        }

        // Starts at 0 and moves only on a strictly smaller score, so among equal minima the lowest
        // t wins.
        threshold = 0;
//        vmax 记录value[0]的值
        vmax = value[0];

//        u 记录value数组的真实大小
        u = value.length;

//        遍历value数组
        for (int t = 1; t < u; t++) {
//            修改阈值
            if (vmax > value[t]) {
                threshold = t;
                vmax = value[t];
            }
        }
        return threshold;
    }

    /**
     * 统计像素红色通道的直方图
     *
     * @param w      宽度
     * @param h      高度
     * @param pixels 像素值
     * @return 256级直方图
     */
    private static int[] getHistogram(int w, int h, int[] pixels) {
        int[] result = new int[256];

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Masks and shifts out the red byte: 0xFF804020 counts at index 0x80 = 128. pixels
                // must hold w*h row-major entries; for a grey image red equals the grey level.
                result[(pixels[i * w + j] & 0x00FF0000) >> 16]++;
            }
        }
        return result;
    }

    /**
     * 缩放bitmap
     *
     * @param bitmap    原始bitmap
     * @param newWidth  新宽度
     * @param newHeight 新高度
     * @return 缩放后的bitmap
     */
    public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
        // 获得图片原始宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // Float division keeps fractional ratios: shrinking 200x100 to 100x50 gives 0.5 on both
        // axes.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // postScale on a fresh identity matrix yields a pure scale, which createBitmap applies
        // over the whole source with filtering on.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static void saveBitmap(Bitmap bitmap) {
        try {
            // Writes to this one fixed path, replacing any earlier file, as JPEG at quality 100.
            File newFile = new File("/sdcard/123.jpg");
            FileOutputStream fileOS = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOS);
            fileOS.flush();
            fileOS.close();
        } catch (IOException e) {
            // Write failures are only printed, so the caller gets no signal that saving failed.
            e.printStackTrace();
        }
    }

    /**
     * 按目标宽高缩放
     *
     * @param src         原始bitmap
     * @param scaleWidth  目标宽度
     * @param scaleHeight 目标高度
     * @return 缩放后的bitmap
     */
    public static Bitmap flex(Bitmap src, int scaleWidth, int scaleHeight) {
        // Turns target sizes into ratios; a target of 0 gives a ratio of 0, for which the private
        // overload returns null.
        return flex(src, (float) scaleWidth / src.getWidth(), (float) scaleHeight / src.getHeight());
    }

    /**
     * 按比例最近邻缩放，比例不大于0时返回null
     *
     * @param src    原始bitmap
     * @param scaleX 横向比例
     * @param scaleY 纵向比例
     * @return 缩放后的bitmap
     */
    private static Bitmap flex(Bitmap src, float scaleX, float scaleY) {
        if (scaleX <= 0 || scaleY <= 0) {
            return null;
        }
        // Inverse ratios map each destination pixel back to its source: with scaleX 0.5, sx is 2,
        // so destination x 1 reads source x 2.
        float sx = 1f / scaleX;
        float sy = 1f / scaleY;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // The cast truncates, so destination sizes round down: 5 pixels at 0.5 give 2.
        int dstWidth = (int) (srcWidth * scaleX);
        int dstHeight = (int) (srcHeight * scaleY);
        int[] pixels = new int[srcWidth * srcHeight];
        src.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] newPixels = new int[dstWidth * dstHeight];
        for (int y = 0; y < dstHeight; ++y) {
            for (int x = 0; x < dstWidth; ++x) {
                // Takes exactly one source pixel per output pixel, at truncated coordinates, with
                // no averaging of neighbours.
                newPixels[y * dstWidth + x] = pixels[(int) (y * sy) * srcWidth + (int) (x * sx)];
            }
        }
        // The output is ARGB_8888 whatever the source configuration.
        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        dstBitmap.setPixels(newPixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
        return dstBitmap;
    }

    public static int getThreshValue(Bitmap bitmap, int start, int end) {
        // Ignores the bitmap and range and returns 127 on every call.
        return 127;
    }
}
