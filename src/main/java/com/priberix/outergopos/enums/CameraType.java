/*
 * Integer constants naming camera modes; the unused and normal-scan modes share the value 0, so a
 * 0 cannot tell them apart.
 */
package com.priberix.outergopos.enums;

public interface CameraType {
    //默认不使用摄像头
    int  TypeUnUse = 0;

    //正常扫码
    int TypeScan = 0;

    //使用摄像头(用于上传平台)
    int TypeCamera = 1;

    //使用摄像头(用于扫码,读取条形码)
    int TypeScanOnlyBarcode = 2;

    //录制视频
    int TypeTakeVideo = 3;
}
