/*
 * Declares device queries. Most of them take an output stream, an input stream and a Callback, and
 * return the requested value as a String, int, HashMap or list. Only getPrinterDensity,
 * getPrinterSpeed, getLabelType and getPrintMode declare IOException, so callers must catch or
 * propagate it for those four alone. The three isSupport-style methods take no arguments, so they
 * answer without the streams passed to the other methods.
 */
package com.melbebex.www.jcprintersdk.printerInterface;

import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public interface PrinterInfoGetter {
    /**
     * Returns a PrinterInfo bean rather than a single field.
     */
    PrinterInfo getPrinterInformation(OutputStream os,
                                      InputStream instreamSocket,
                                      Callback callback);

    /**
     * 获取打印机硬件版本号
     */
    String getPrinterHardWareVersion(OutputStream os, InputStream instreamSocket, Callback callback);

    /**
     * 获取打印机固件版本号
     */
    String getPrinterSoftWareVersion(OutputStream os,
                                     InputStream instreamSocket,
                                     Callback callback);

    /**
     * 获取打印机电量
     */
    int getPrinterElectricity(OutputStream os,
                              InputStream instreamSocket,
                              Callback callback);

    //获取打印机网络状态
    int getPrinterNetworkState(OutputStream os, InputStream isSocket, Callback callback);

    //获取打印机蓝牙地址
    String getPrinterBluetoothAddress(OutputStream os,
                                      InputStream isSocket,
                                      Callback callback);

    //获取打印机sn
    String getPrinterSn(OutputStream os, InputStream isSocket, Callback callback);

    //获取打印机自动关机时间
    int getAutoShutDownTime(OutputStream os, InputStream isSocket, Callback callback);

    /**
     * @return 打印机语言
     */
    int getPrinterLanguage(OutputStream os, InputStream isSocket, Callback callback);

    /**
     * Declares IOException, unlike the String and int getters above.
     */
    int getPrinterDensity(OutputStream os, InputStream isSocket, Callback callback)
            throws IOException;

    int getPrinterSpeed(OutputStream os, InputStream isSocket, Callback callback)
            throws IOException;

    /**
     * 获取标签类型
     * @param os 输出流
     * @param isSocket 输入流
     * @return 标签类型
     */
    int getLabelType(OutputStream os, InputStream isSocket, Callback callback)
            throws IOException;

    /**
     * @param os 输出流
     * @param isSocket 输入流
     * @param callback 当前回调接口
     * @return 打印模式
     */
    int getPrintMode(OutputStream os, InputStream isSocket, Callback callback)
            throws IOException;

    /**
     * Takes an extra rfidPWD string and returns loosely typed results as a String-to-Object map.
     */
    HashMap<String, Object> getPrinterRfidParameter(OutputStream os,
                                                    InputStream isSocket,
                                                    Callback callback,
                                                    String rfidPWD);

    /**
     * Returns a String-to-Object map, like getPrinterRfidParameter.
     */
    HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream os,
                                                       InputStream isSocket,
                                                       Callback callback);

    /**
     * Takes no arguments, so it receives none of the streams or callbacks the query methods get.
     */
    boolean isPrinterSupportrWriteRfid();


    boolean isSupportGetPrinterHistory();

    boolean isSupportGetPrinterSuccessRfid();

    /**
     * Returns a list of PrintingHistoryData entries.
     */
    ArrayList<PrintingHistoryData> getPrintingHistory(OutputStream os,
                                                      InputStream isSocket,
                                                      Callback callback);

}
