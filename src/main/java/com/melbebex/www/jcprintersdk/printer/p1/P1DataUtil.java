/*
 * Builds the two payload shapes the packet generators send: x coordinates of dark pixels as two
 * bytes each, or one flag byte per pixel.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.List;

public class P1DataUtil {


    /**
     * Allocates two bytes per point but fills at most 672 points; later slots stay zero. An x
     * above 255 takes both bytes from ByteUtil.getHexByOctal, while a smaller x gets a zero first
     * byte.
     */
    public static byte[] getPointByCoordinates(List<P1BitmapUtil.ImageData> datas) {
        byte[] result;
        // 数据 占用字节
        int occupyByteCount = 2;
        int valueCount = datas.size();
        // 定义结果的大小
        result = new byte[valueCount * occupyByteCount];
        int index = 0;
        int maxCount = 672;

        maxCount = Math.min(valueCount, maxCount);

        while (index < maxCount) {
            P1BitmapUtil.ImageData imageData = datas.get(index);
            int value = imageData.getX();
            byte[] bytes = ByteUtil.getHexByOctal(value);
            if (value > 255) {
                result[index * occupyByteCount] = bytes[0];
                result[index * occupyByteCount + 1] = bytes[1];
            } else {
                result[index * occupyByteCount] = 0;
                result[index * occupyByteCount + 1] = bytes[0];
            }
            index++;
        }
        return result;
    }

    /**
     * One byte per pixel, 1 for gray 0 and 0 otherwise, keeping only the first 672 entries, so the
     * length is min(size, 672).
     */
    public static byte[] getPointByData(List<P1BitmapUtil.ImageData> datas) {
        byte[] result;
        int index = 0;
        int maxCount = 672;
        int valueCount = datas.size();
        maxCount = Math.min(valueCount, maxCount);

        result = new byte[maxCount];
        while (index < maxCount) {
            P1BitmapUtil.ImageData imageData = datas.get(index);
            int gray = imageData.getGray();
            result[index] = (byte) (gray == 0 ? 1 : 0);
            index++;
        }

        return result;
    }
}
