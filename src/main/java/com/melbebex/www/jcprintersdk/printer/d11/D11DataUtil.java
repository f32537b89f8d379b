/*
 * Builds packet bodies from a row's pixel list. getPointByCoordinates writes two bytes per pixel
 * column, and getPointByData writes one byte per pixel: 1 for gray 0 and 0 otherwise. Both read at
 * most the first 120 entries.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.List;

public class D11DataUtil {

    /**
     * 通过坐标值获取打印数据
     */
    public static byte[] getPointByCoordinates(List<D11BitmapUtil.ImageData> list) {
        // The array is sized for every entry, so slots beyond the first 120 stay zero.
        byte[] bytes = new byte[list.size() * 2];
        int count = Math.min(list.size(), 120);
        for (int i = 0; i < count; i++) {
            int locationX = list.get(i).getX();
            byte[] byArr = ByteUtil.getHexByOctal(locationX);
            // Columns above 255 take both bytes from ByteUtil.getHexByOctal; smaller ones get a
            // zero first byte followed by its first byte.
            if (locationX > 255) {
                bytes[i * 2] = byArr[0];
                bytes[i * 2 + 1] = byArr[1];
            } else {
                bytes[i * 2] = 0;
                bytes[i * 2 + 1] = byArr[0];
            }
        }
        return bytes;
    }

    /**
     * 通过1,0数据获取打印数据
     */
    public static byte[] getPointByData(List<D11BitmapUtil.ImageData> list) {
        int count = Math.min(list.size(), 120);
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = list.get(i).getGray() == 0 ? (byte) 1 : 0;
        }
        return bytes;
    }
}
