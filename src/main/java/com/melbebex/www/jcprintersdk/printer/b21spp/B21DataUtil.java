/*
 * Encodes ImageData lists into payload bytes for the B21 packet builders, as one 0/1 byte per
 * point in data mode or two bytes per black x position in coordinate mode. Both methods read at
 * most 384 points.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.List;

public class B21DataUtil {

    /*
     * 根据数据生成数据
     */
    public static byte[] getPointByData(List<B21BitmapUtil.ImageData> pointByDataList) {
        // Each point becomes 1 when its gray is 0 and 0 otherwise; points past 384 are dropped.
        int length = Math.min(pointByDataList.size(), 384);
        byte[] pointsBytesByData = new byte[length];
        for (int x = 0; x < length; x++) {
            int gray = pointByDataList.get(x).getGray();
            pointsBytesByData[x] = (byte) (gray == 0 ? 1 : 0);
        }
        return pointsBytesByData;
    }

    /*
     * 根据点生成坐标
     */
    public static byte[] getPointByCoordinates(List<B21BitmapUtil.ImageData> pointByCoordinatesList) {

        byte[] pointsBytes = new byte[pointByCoordinatesList.size() * 2];
        int length = Math.min(pointByCoordinatesList.size(), 384);
        for (int x = 0; x < length; x++) {

            int x1 = pointByCoordinatesList.get(x).getX();
            byte[] mHexByte = ByteUtil.getHexByOctal(x1);

            // An x above 255 uses both bytes from ByteUtil.getHexByOctal, while a smaller x puts 0
            // first and that result's first byte second.
            if (x1 > 255) {
                pointsBytes[x * 2] = mHexByte[0];
                pointsBytes[x * 2 + 1] = mHexByte[1];

            } else {
                pointsBytes[x * 2] = 0;
                pointsBytes[x * 2 + 1] = mHexByte[0];
            }
        }
        return pointsBytes;
    }
}
