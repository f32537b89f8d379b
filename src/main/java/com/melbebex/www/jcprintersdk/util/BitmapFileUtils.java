/*
 * Prepares label images for printing by passing them as Base64 text through jcImageSdkApi calls
 * and decoding the result back into a Bitmap. processingPictures thresholds first and then adds
 * margins. getTrimmingData adds margins first, crops by an amount that getTrimming derives from
 * the label size, and thresholds last in getBitmap. Each step's returned bytes are turned into a
 * String and passed on as Base64 text. When the final decode yields null, the input bitmap is
 * returned instead.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.jingchen.jcimagesdk.jcImageSdkApi;

/**
 * 图片处理的公共类
 */
public class BitmapFileUtils {

    private static final String TAG = "BitmapFileUtils";

    public static int MAX_LABEL_WIDTH_P1 = 56;
    public static int MAX_LABEL_WIDTH_D11 = 12;
    public static int MAX_LABEL_WIDTH_B3S = 72;
    public static int MAX_LABEL_WIDTH_B3 = 74;
    public static int MAX_LABEL_WIDTH_B21 = 48;
    public static int MAX_LABEL_WIDTH_B11_B50 = 48;

    /**
     * Values for the cuttingPosition argument of getTrimmingData and getTrimming.
     */
    public static int CUTTING_POSITION_LEFT = 1;     // 左侧裁剪
    public static int CUTTING_POSITION_RIGHT = 2;    // 右侧裁剪
    public static int CUTTING_POSITION_BOTH_SIDES = 3;   // 居中裁剪


    /**
     * 将自定义间距和阈值的Bitmap 转换成Bitamp图像
     *
     * @param bitmap          传入的Bitmap
     * @param gap             间距（默认为0）
     * @param newlyAddedWidth 阈值处理参数
     * @return 经过处理过后的Bitmap
     */
    public static Bitmap processingPictures(Bitmap bitmap, int gap, int topMargin,
                                            int bottomMargin, int rightMargin, int newlyAddedWidth) {
        if (null == bitmap) {
            return null;
        }
        // 对Bitmap图像进行阈值处理
        byte[] thresholdData = jcImageSdkApi.thresholdImageData(Base64BitmapUtil.bitmapToBase64(bitmap), true,
                1.0, 127, newlyAddedWidth);
        // A null threshold result returns the input bitmap unprocessed.
        if (null == thresholdData) {
            return bitmap;
        }

        // The threshold output is read as Base64 text and passed to the margin step. That step's
        // output is Base64-decoded below.
        thresholdData = jcImageSdkApi.imageMarginPro(new String(thresholdData),
                gap, topMargin, bottomMargin, rightMargin);
        byte[] decode = Base64.decode(new String(thresholdData), Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = false;

        // 得到处理过后的Bitmap
        Bitmap newBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length, options);

        // If decoding fails, the unprocessed input is returned.
        if (null != newBitmap) {
            return newBitmap;
        }

        return bitmap;
    }

    /**
     * 裁剪数据
     *
     * @param materialLabelWidthInt mm
     * @param materialLabelHeightInt mm
     * @param bitmap                导入Bitmap
     * @return 处理后的Bitmap
     */
    public static Bitmap getTrimmingData(int direction, int materialLabelWidthInt, int materialLabelHeightInt,
                                         Bitmap bitmap,
                                         int gap,
                                         int topMargin, int bottomMargin, int rightMargin, int newlyAddedWidth
            , int ratio, int cuttingPosition) {
        if (null == bitmap) {
            return null;
        }

        // 先加间距
        byte[] thresholdData = jcImageSdkApi.imageMarginPro(Base64BitmapUtil.bitmapToBase64(bitmap),
                gap, topMargin, bottomMargin, rightMargin);
        // Kept as text so that each crop branch and getBitmap can reuse the margin result.
        String gapBase64Str = new String(thresholdData);

        // 对图片进行裁剪，去除空白区域
        // 先获取裁剪像素数量
        int croppingVal = getTrimming(direction, materialLabelWidthInt, materialLabelHeightInt, cuttingPosition,
                ratio * newlyAddedWidth);

        // 根据获取裁剪像素数量后经行裁剪
        if (croppingVal == 0) {
            return getBitmap(bitmap, newlyAddedWidth, gapBase64Str);
        }

        // croppingVal goes in the fourth number for a right-side crop, the second for a left-side
        // crop, and both for a centered crop, where getTrimming has already halved it.
        if (cuttingPosition == CUTTING_POSITION_RIGHT) {
            // ************************************ 右侧裁剪 ************************************
            thresholdData = jcImageSdkApi.imageCrop(gapBase64Str, 0, 0, 0, croppingVal);
        } else if (cuttingPosition == CUTTING_POSITION_LEFT) {
            // ************************************ 左侧裁剪 ************************************
            thresholdData = jcImageSdkApi.imageCrop(gapBase64Str, 0, croppingVal, 0, 0);
        } else if (cuttingPosition == CUTTING_POSITION_BOTH_SIDES) {
            // ************************************ 居中 ************************************
            thresholdData = jcImageSdkApi.imageCrop(gapBase64Str, 0, croppingVal, 0, croppingVal);
        } else {
            // An unrecognized cuttingPosition skips cropping.
            return getBitmap(bitmap, newlyAddedWidth, gapBase64Str);
        }
        return getBitmap(bitmap, newlyAddedWidth, new String(thresholdData));

    }

    // 将处理过的Data数据重新转换成Bitamp图像
    private static Bitmap getBitmap(Bitmap bitmap, int newlyAddedWidth, String str) {
        // 将处理过的Data数据重新转换成Bitamp图像
        byte[] decode1 = jcImageSdkApi.thresholdImageProcess(str, false,
                1.0, 127, newlyAddedWidth, true);
        // The threshold output is decoded as Base64 text into a Bitmap; a null decode falls back
        // to the input.
        Bitmap originalMap = Base64BitmapUtil.base64ToBitmap(new String(decode1));

        if (null != originalMap) {
            return originalMap;
        }
        return bitmap;
    }

    // 获取裁剪数量
    private static int getTrimming(int rotation, int labelWidthInt, int labelHeightInt, int cuttingPosition, int maxLabelLabel) {
        int croppingVal = 0;
        if (cuttingPosition == CUTTING_POSITION_BOTH_SIDES) {
            // At 90 or 270 degrees the label height is compared with the limit instead of the
            // width.
            if (rotation == 90 || rotation == 270) {
                if (labelHeightInt != maxLabelLabel) {
                    // A centered crop splits the excess between both sides using integer division.
                    // For example, width 60 and limit 48 give (60−48)/2 = 6 per side, and an
                    // excess of 13 also gives 6.
                    croppingVal = (labelHeightInt - maxLabelLabel) / 2;
                }
            } else {
                if (labelWidthInt != maxLabelLabel) {
                    croppingVal = (labelWidthInt - maxLabelLabel) / 2;
                }
            }
        } else {
            if (rotation == 90 || rotation == 270) {
                // A one-sided crop removes the whole excess, for example 60 − 48 = 12, and nothing
                // when the label is within the limit.
                if (labelHeightInt > maxLabelLabel) {
                    croppingVal = labelHeightInt - maxLabelLabel;
                }
            } else {
                if (labelWidthInt > maxLabelLabel) {
                    croppingVal = labelWidthInt - maxLabelLabel;
                }
            }
        }
        return croppingVal;
    }


}
