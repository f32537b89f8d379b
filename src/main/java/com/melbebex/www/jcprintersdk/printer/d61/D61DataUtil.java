/*
 * Encodes lists of ImageData points into payload bytes for the coordinate and data-pattern row
 * frames, reading at most the first 120 points of each list.
 */
package com.melbebex.www.jcprintersdk.printer.d61;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.List;

/**
 * D61工具
 */
public class D61DataUtil {

    /**
     * <p>获取坐标点</p>
     *
     * @param listPoint 灰点
     * @return 返回坐标点
     */
    public static byte[] getPointByCoordinates(List<D61BitmapUtil.ImageData> listPoint) {
        //坐标模式
        byte[] bytesPoint = new byte[Math.min(listPoint.size(), 120) * 2];
        // Two bytes per point: for x above 255 both come from ByteUtil.getHexByOctal; otherwise
        // the first is 0x00 and the second is hex[0].
        for (int i = 0, len = Math.min(listPoint.size(), 120); i < len; i++) {
            int x = listPoint.get(i).getX();
            //高低字节转换
            byte[] hex = ByteUtil.getHexByOctal(x);
            if (x > 255) {
                bytesPoint[2 * i] = hex[0];
                bytesPoint[2 * i + 1] = hex[1];
            } else {
                bytesPoint[2 * i] = 0x00;
                bytesPoint[2 * i + 1] = hex[0];
            }
        }
        return bytesPoint;
    }

    /**
     * <p>获取点位</p>
     *
     * @param listPoint 灰点
     * @return 返回点位
     */
    public static byte[] getPointByData(List<D61BitmapUtil.ImageData> listPoint) {
        //数据模式
        byte[] bytesPoint = new byte[Math.min(listPoint.size(), 120)];
        for (int i = 0, len = bytesPoint.length; i < len; i++) {
            // One byte per point: 0x01 for gray 0 (dark), 0x00 for anything else.
            bytesPoint[i] = listPoint.get(i).getGray() == 0 ? (byte) 0x01 : (byte) 0x00;
        }
        return bytesPoint;
    }
}
