/*
 * Turns an Android bitmap into packed one-bit-per-pixel row data. processingBitmapData walks the
 * rows top to bottom, and for each row getGrayPointLine reads the pixels, turns each into a gray
 * level and compares it with a shared static boundary, then packs the 0/1 results through
 * ByteUtil. The packed rows are joined end to end and a CR LF pair is added at the end.
 * setBoundAries changes that boundary for the whole process, so it affects every later conversion.
 */
package com.melbebex.www.jcprintersdk.printer.tsc;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.List;

/**
 * 图像指令构造工具类
 */
public class TSCBitmapUtil {
    //灰度边界：灰度小于该值的像素记为0，反之记为1
    private static int sBoundAries = 127;

    /**
     * @param bound 设置灰度边界
     */
    public static void setBoundAries(int bound) {
        // No range check is made. Gray levels computed below fall roughly in 0..255, so a bound of
        // 0 sends every pixel to 1 and a bound above 255 sends every pixel to 0.
        sBoundAries = bound;
    }


    /**
     * 合成图像数据
     *
     * @param printerBitMap   打印位图
     * @param allBitmapWidth  打印位图总宽度
     * @param allBitmapHeight 打印位图总高度
     * @return 逐行的图像数据，末尾追加回车换行
     */
    public static byte[] processingBitmapData(Bitmap printerBitMap, int allBitmapWidth, int allBitmapHeight) {
        //每行字节数
        int lineByteNum = allBitmapWidth / 8 + (allBitmapWidth % 8 == 0 ? 0 : 1);
        //图像数据，末尾预留回车换行
        byte[] bytes = new byte[lineByteNum * allBitmapHeight + 2];

        for (int y = 0; y < allBitmapHeight; y++) {
            // Each row lands at y * lineByteNum. For example, a width of 100 gives 100 / 8 + 1 =
            // 13 bytes per row, so rows start at offsets 0, 13, 26, and so on.
            System.arraycopy(getGrayPointLine(printerBitMap, allBitmapWidth, y), 0, bytes, y * lineByteNum, lineByteNum);
        }
        // 13 and 10 are CR and LF. They fill the two bytes reserved when the array was sized.
        bytes[bytes.length - 2] = 13;
        bytes[bytes.length - 1] = 10;
        return bytes;
    }


    /**
     * 获取一行二值化后的点数据
     *
     * @param bm 位图
     * @param x  行宽
     * @param y  行号
     * @return 该行的字节数据
     */
    private static byte[] getGrayPointLine(Bitmap bm, int x, int y) {
        //每个像素的二值结果
        byte[] bytes = new byte[x];

        //提取图片一行像素数据
        int[] tmpPoint = new int[x];
        // Reads exactly one row of x pixels. Android's getPixels throws if x is wider than the
        // bitmap or y is outside its height.
        bm.getPixels(tmpPoint, 0, x, 0, y, x, 1);
        //转灰阶与二值化
        for (int x1 = 0; x1 < x; x1++) {
            //argb int: alpha、red、green、blue 各8位
            int color = tmpPoint[x1];
            //根据公式将像素转换成灰阶
            short grayPixer = (short) ((0.3F * ((color & 0x00ff0000) >> 16)) +
                    (0.59F * ((color & 0x0000ff00) >> 8)) + (0.11F * (color & 0x000000ff)));
            //灰度低于边界记为0，否则记为1
            if (grayPixer < sBoundAries) {
                // Alpha is ignored, so only RGB decides the result. Pure red 0xFFFF0000 gives 0.3
                // * 255 = 76.5, stored as 76, which is below the default 127 and therefore becomes
                // 0.
                bytes[x1] = 0;
            } else {
                bytes[x1] = 1;
            }
        }
        //转成二进制bit值
        List<Integer> stringList = ByteUtil.getString(bytes);
        //转byte格式数据
        byte[] binArr = new byte[stringList.size()];
        for (int x1 = 0; x1 < binArr.length; x1++) {
            // Only element 3 of ByteUtil's four-byte array for each value is kept as the output
            // byte.
            binArr[x1] = ByteUtil.int2ByteArray(stringList.get(x1))[3];
        }
        return binArr;
    }

}
