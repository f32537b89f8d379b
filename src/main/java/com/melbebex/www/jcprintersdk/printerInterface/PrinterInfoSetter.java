package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Setters return an int result, except the firmware update and its cancel. Those return void and
 * report only through their callback, or not at all.
 */
public interface PrinterInfoSetter {
    /**
     * 校准打印机定位
     *
     * @param distance       距离
     * @param devicePlatForm 设备型号
     * @param os             输出流
     * @param istreamSocket  输入流
     * @param callback       当前回调接口
     */
    int setPositioningCalibration(int distance,
                                  String devicePlatForm,
                                  OutputStream os,
                                  InputStream istreamSocket,
                                  Callback callback
    );

    /**
     * 恢复出厂设置
     *
     * @param os            输出流
     * @param istreamSocket 输入流
     * @param callback      当前回调接口
     * @return ret
     */
    int setPrinterReset(OutputStream os, InputStream istreamSocket, Callback callback)
            throws IOException;

    /**
     * Declares no checked exceptions, while setPrinterSpeed declares IOException and
     * InterruptedException. Callers cannot treat the two alike.
     */
    int setPrinterDensity(String devicePlatForm,
                          int times,
                          OutputStream os,
                          InputStream isSocket,
                          Callback callback);

    /**
     * public is implicit on interface methods and changes nothing. Callers must handle
     * InterruptedException as well as IOException.
     */
    public int setPrinterSpeed(String devicePlatForm,
                               int speed,
                               OutputStream os,
                               InputStream isSocket,
                               Callback callback)
            throws IOException, InterruptedException;

    /**
     * 设置标签类型
     *
     * @param labelType      标签类型
     * @param devicePlatForm 设备型号
     * @param os             输出流
     * @param istreamSocket  输入流
     * @param callback       当前回调接口
     * @return ret
     */
    int setLabelType(
            int labelType,
            String devicePlatForm,
            OutputStream os,
            InputStream istreamSocket,
            Callback callback
    );

    /**
     * 设置打印模式
     *
     * @param devicePlatForm 设备型号
     * @param mode           模式
     * @param os             输出流
     * @param isSocket       输入流
     * @param callback       当前回调接口
     * @return ret
     */
    int setPrintMode(String devicePlatForm,
                     int mode,
                     OutputStream os,
                     InputStream isSocket,
                     Callback callback)
            throws IOException;

    /**
     * final on an interface parameter does not bind implementations. Results and progress come
     * back only through UpDateDeviceSoftWareCallback. The whole file is passed in as one byte
     * array in memory.
     */
    void setUpdateFirmwareRequest(final String devicePlatForm,
                                  String updateType,
                                  byte[] fileBytes,
                                  String version,
                                  OutputStream os,
                                  InputStream isSocket,
                                  UpDateDeviceSoftWareCallback callback);

    /**
     * 蓝牙配网
     *
     * @param wifiName       wifi名称
     * @param wifiPassword   wifi密码
     * @param devicePlatForm 设备型号
     * @param os             输出流
     * @param istreamSocket  输入流
     * @param callback       当前回调接口
     */
    int setBluetoothDistributionNetwork(String wifiName,
                                        String wifiPassword,
                                        String devicePlatForm,
                                        OutputStream os,
                                        InputStream istreamSocket,
                                        Callback callback);

    /**
     * @param devicePlatForm 设备型号
     * @param second         秒
     * @param os             输出流
     * @param istreamSocket  输入流
     * @param callback       当前回调接口
     */
    int setPrinterAutoShutDownTime(String devicePlatForm,
                                   int second,
                                   OutputStream os,
                                   InputStream istreamSocket,
                                   Callback callback);


    /**
     * @param devicePlatForm 设备型号
     * @param language       语言
     * @param os             输出流
     * @param istreamSocket  输入流
     * @param callback       当前回调接口
     */
    int setPrinterLanguage(String devicePlatForm,
                           int language,
                           OutputStream os,
                           InputStream istreamSocket,
                           Callback callback);

    /**
     * 取消固件升级
     */
    void cancelUpdateFirmwareRequest();
}
