/*
 * Encodes a row's points for the packet builders, either as two-byte x coordinates of black points
 * or as a 0/1 array over all pixels, each capped at 384 points.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.List;

/**
 * B21WiFi数据处理工具类
 */
public class B21WiFiDataUtil {

    public static byte[] getPointByCoordinates(List<B21WiFiBitmapUtil.ImageData> points) {

        byte[] coordinateToByte = new byte[points.size() * 2];

        // For x up to 255 the pair is 0x00 followed by the helper's first byte; for larger x both
        // helper bytes are copied. For example, 5 points give 10 bytes.
        for (int i = 0, length = Math.min(points.size(), 384); i < length; i++) {
            int x = points.get(i).getX();
            byte[] xb = ByteUtil.getHexByOctal(x);
            if (x > 255) {
                coordinateToByte[i * 2] = xb[0];
                coordinateToByte[i * 2 + 1] = xb[1];
            } else {
                coordinateToByte[i * 2] = 0x00;
                coordinateToByte[i * 2 + 1] = xb[0];
            }
        }

        return coordinateToByte;
    }

    /**
     * 获取数据字节数组
     * @param points
     * @return
     */
    public static byte[] getPointByData(List<B21WiFiBitmapUtil.ImageData> points) {

        byte[] lineData = new byte[Math.min(points.size(), 384)];

        for (int i = 0, length = Math.min(points.size(), 384); i < length; i++) {
            lineData[i] = (byte) (points.get(i).getGray() == 0 ? 1 : 0);
        }
        return lineData;
    }


}
