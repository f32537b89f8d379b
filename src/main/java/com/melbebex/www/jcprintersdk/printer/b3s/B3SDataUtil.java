/*
 * Encodes points into packet payload bytes. getPointByCoordinates writes each x as two bytes, the
 * first being 0 when x is at most 255. getPointByData writes one flag per point: 0x01 for black
 * (gray 0), 0x00 otherwise. Both handle at most 576 points.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.List;

public class B3SDataUtil {

    /**
     * 生成x轴坐标信息，每个坐标占两个字节，x 不超过 255 时第一个字节为 0
     */
    public static byte[] getPointByCoordinates(List<B3SBitmapUtil.ImageData> grayPointList) {


        // The array is sized for every point, but only the first 576 pairs are filled, so any
        // further pairs stay zero.
        byte[] lineX = new byte[grayPointList.size()*2];
        int size = Math.min(grayPointList.size(),576);
        for (int j = 0; j < size; j++) {
            int position = grayPointList.get(j).getX();
            byte[] data = ByteUtil.getHexByOctal(position);
            if (position> 0xff){
                lineX[j*2] = data[0];
                lineX[j*2+1] = data[1];
            }else {
                lineX[j*2] = 0;
                lineX[j*2+1] = data[0];
            }
        }
        return lineX;
    }

    public static byte[] getPointByData(List<B3SBitmapUtil.ImageData> grayPointList) {


        int size = Math.min(grayPointList.size(),576);
        byte[] lineX = new byte[size];
        for (int j = 0; j < size; j++) {
            //黑点的 gray 为 0，生成 1；其余生成 0
            lineX[j] = (byte) (grayPointList.get(j).getGray() == 0?0x01:0x00);
        }
        return lineX;
    }
}
