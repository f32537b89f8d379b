/*
 * Implements the printer-information queries for the D11 model. Most getters send a query through
 * a DataSend helper, passing an expected success head and a length, and then hand the reply bytes
 * to a DataCheck parser. The string getters first re-locate the head in the reply with
 * parseContainHeadData, and they return "-1" when that yields null. Serial number, printing
 * history and the two isSupport checks read the software version held in the shared static
 * JCPrinter.sPrinterInfo, so that stored value decides their outcome. Unsupported queries return
 * -2, "-2" or a PrinterInfo flagged -2 without touching the streams.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * D11 获取打印机参数信息的子类
 */
public class D11PrinterInfoGetter implements PrinterInfoGetter {
    /**
     * Log tag, used here only by the hardware-version trace lines.
     */
    private static final String TAG = "D11PrinterInfoGetter";

    /**
     * 获取打印机浓度
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 指令发送的结果
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // 获取打印机浓度
        return DataSend.printerDensityGetterInstructionSend(
                outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD,
                8, callback, false);
    }

    /**
     * 获取打印机速度
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 指令发送的结果
     */
    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Follows the density pattern: the speed head, length 8 and a false flag go to DataSend,
        // and its int result code is passed straight back to the caller.
        return DataSend.printerSpeedGetterInstructionSend(
                outputStream, inputStream, Constant.GET_PRINTER_SPEED_SUCCESS_HEAD,
                8, callback, false);
    }

    /**
     * 打印机标签类型
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 指令发送的结果
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The label-type query uses the same pattern, again with length 8 and false, and returns
        // DataSend's code unchanged.
        return DataSend.printerLabelGetterInstructionSend(
                outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD,
                8, callback, false);
    }

    /**
     * 获取自动关机时间
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 校验后的自动关机时间
     */
    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Unlike the density, speed and label calls, this one passes true and receives reply bytes
        // rather than a result code, so the value must be extracted by a check step.
        byte[] parseDataWithoutHeadBytes = DataSend.printerAutoShutDownTimeGetterInstructionSend(
                outputStream, inputStream, Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD,
                8, callback, true);
        // The first argument to checkPrinterInfo differs per query (6 here, 9 for electricity),
        // and the int it returns becomes this method's result as is.
        return DataCheck.checkPrinterInfo(6, parseDataWithoutHeadBytes);
    }

    /**
     * 获取打印机软件版本号
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 软件版本号 {@link String}，解析失败返回 "-1"
     */
    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The version reply is requested with length 9, the same as the hardware version.
        byte[] parseDataWithoutHeadBytes = DataSend.printerSoftWareVersionGetterInstructionSend(
                outputStream, inputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD,
                9, callback, true);
        // 获取内部截取过头后的正确数据
        byte[] parseDataContainHeadBytes = DataCheck.parseContainHeadData(
                parseDataWithoutHeadBytes, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        // A null from parseContainHeadData ends here with "-1", so the version checker is never
        // handed null.
        if (parseDataContainHeadBytes == null) {
            return "-1";
        }
        // The true flag matches the one passed by the hardware-version getter.
        return DataCheck.checkPrinterSoftWareVersion(parseDataContainHeadBytes, true);
    }

    /**
     * 获取打印机电池电量
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 校验后的电量
     */
    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Electricity passes false and skips the head re-parse that the string getters do, feeding
        // the raw reply directly to checkPrinterInfo.
        byte[] printerInfoBytes = DataSend.printerElectricityGetterInstructionSend(
                outputStream, inputStream, Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD,
                8, callback, false);

        return DataCheck.checkPrinterInfo(9, printerInfoBytes);
    }

    /**
     * 获取打印机序列号 (软件版本低于2.0时不支持)
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 序列号 {@link String}，不支持返回 "-2"，解析失败返回 "-1"
     */
    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Version gate: a stored version of 1.9 returns "-2" before any bytes are sent, while 2.0
        // goes on to query the printer.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            return "-2";
        }

        // The serial-number reply is requested with length 12, longer than the 9 used for version
        // replies.
        byte[] parseDataWithoutHeadBytes = DataSend.printerSnGetterInstructionSend(
                outputStream, inputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD,
                12, callback, true);
        // 获取内部截取过头后的正确数据
        byte[] parseDataContainHeadBytes = DataCheck.parseContainHeadData(
                parseDataWithoutHeadBytes, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);

        // A null from the head re-parse is reported as "-1", which keeps "-2" reserved for the
        // version gate above.
        if (parseDataContainHeadBytes == null) {
            return "-1";
        }

        return DataCheck.checkPrinterSn(parseDataContainHeadBytes);
    }

    /**
     * 获取硬件版本号
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 硬件版本号 {@link String}，解析失败返回 "-1"
     */
    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Trace logs mark each stage of the hardware-version query so a failing step can be
        // located in the log file.
        LogFileUtils.d(TAG, "SDK-功能测试-硬件版本号获取-进入D11获取打印机参数信息子类");
        byte[] parseDataWithoutHeadBytes = DataSend.printerHardWareVersionGetterInstructionSend(
                outputStream, inputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD,
                9, callback, true);

        // Logs the raw reply bytes as hex before the head is re-located.
        LogFileUtils.d(TAG, "SDK-功能测试-硬件版本号获取-D11子类发送指令后返回的数据:" + ByteUtil.toHexLog(parseDataWithoutHeadBytes));
        byte[] parseDataContainHeadBytes = DataCheck.parseContainHeadData(
                parseDataWithoutHeadBytes,
                Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        LogFileUtils.d(TAG, "SDK-功能测试-硬件版本号获取-D11子类返回数据后解析后返回的数据" + ByteUtil.toHexLog(parseDataWithoutHeadBytes));
        // As with the software version, null becomes "-1" before the checker is called.
        if (parseDataContainHeadBytes == null) {
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(parseDataContainHeadBytes, true);
    }


    /**
     * 获取rfid的信息
     *
     * @param outputStream        发送指令输出流
     * @param inputStream         接收数据输入流
     * @param callback            SDK回调
     * @param printerSoftVersions 打印机软件版本号
     * @return rfid信息 HashMap，软件版本低于3.0时字符串值为空、数值为 -2
     * RfidUuid RfidBarCode RfidBatchSerialNumber RfidAllPaperMetres RfidUsedPaperMetres
     * RfidConsumablesType RfidDefaultState
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String printerSoftVersions) {
        // Capacity 7 matches the seven keys filled in the fallback branch; the map is used only
        // there. The version string is parsed as a double, so "3.0" reads the RFID data and "2.5"
        // falls back.
        HashMap<String, Object> map = new HashMap<>(7);
        // 软件版本不低于3.0时读取rfid信息
        if (Double.parseDouble(printerSoftVersions) >= 3.0) {
            // 获取rfid信息所需数据
            byte[] printerRifdInfoBytes = DataSend.printerRFIDInfoGetterInstructionSend(
                    outputStream, inputStream, callback, true);
            // 将rfid数据校验解析
            return DataCheck.checkPrinterRfidParameter(printerRifdInfoBytes);
        } else {
            // 不满足打印机版本信息的全部返回 -2
            map.put("RfidUuid", "");
            map.put("RfidBarCode", "");
            map.put("RfidBatchSerialNumber", "");
            // In the fallback the string fields get "" but the numeric fields get -2, so callers
            // must test each key by its type.
            map.put("RfidAllPaperMetres", -2);
            map.put("RfidUsedPaperMetres", -2);
            map.put("RfidConsumablesType", -2);
            map.put("RfidDefaultState", -2);
            return map;
        }
    }

    /**
     * 获取打印机历史打印数据
     * (软件版本3.27及以上支持)
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 历史打印数据列表，不支持时返回空列表
     */
    @Override
    public ArrayList<PrintingHistoryData> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The list is created first so that both the version gate and an empty reply return an
        // empty, non-null list.
        ArrayList<PrintingHistoryData> retPrinterHistoryBeans = new ArrayList<>();
        // 小于版本则 直接返回空的数组对象
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 3.27) {
            return retPrinterHistoryBeans;
        }

        // History is read only at version 3.27 or above, with the final flag set to true.
        byte[] retHistoryBytes = DataSend.printerPrintingHistorySend(
                outputStream, inputStream, callback, true);
        // A zero-length reply skips the parser and keeps the empty list.
        if (retHistoryBytes.length > 0) {
            retPrinterHistoryBeans = DataCheck.printingHistoryData(retHistoryBytes, callback);
        }
        return retPrinterHistoryBeans;
    }

    /**
     * 获取读取Rfid的次数
     *
     * @param outputStream 发送指令输出流
     * @param inputStream  接收数据输入流
     * @param callback     SDK回调
     * @return 读取成功与失败的次数
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // 获取读取RFID成功失败次数
        byte[] successFailedBytes = DataSend.getPrinterRfidSuccessTimes(outputStream, inputStream, callback, false);
        // The reply bytes go straight to the parser without a head check; the map it builds is
        // returned unchanged.
        return DataCheck.getPrinterRfidSuccessTimes(successFailedBytes);
    }

    /**
     * Uses the same threshold as getPrintingHistory: 3.27 gives true, 3.26 gives false.
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 3.27;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        // Exact double comparisons mean only the versions 3.29 and 3.64 qualify; 3.30, for
        // example, returns false.
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() == 3.29 || JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() == 3.64;
    }

    /**
     * 获取所有打印机信息
     * 不支持，返回标记为不支持的信息
     */
    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // A fresh PrinterInfo is returned with only its support flag set to -2; its other fields
        // keep whatever the constructor gives them.
        PrinterInfo printerInfo = new PrinterInfo();
        printerInfo.setIsSupportGetPrinterInfo(-2);

        return printerInfo;
    }

    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returns the constant 1 without any stream I/O.
        return 1;
    }

    // 不支持时返回 -2
    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return "-2";
    }

    /**
     * Like the Bluetooth address, language is reported as unsupported with -2.
     */
    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    /**
     * Network state is likewise -2, and the streams are ignored.
     */
    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        // RFID writing is reported as unsupported for this model regardless of version.
        return false;
    }
}
