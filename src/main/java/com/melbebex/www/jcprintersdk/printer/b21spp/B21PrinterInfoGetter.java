/*
 * Answers queries about a connected printer over an output/input stream pair, sending each request
 * through DataSend and turning the reply into a value through DataCheck. The String queries share
 * one path: the raw reply is checked for a not-supported marker, then for a busy marker, then
 * parsed from its success header, which yields "-2", "-3", "-1" or the decoded text. The battery,
 * history and RFID-count queries turn off the shared heartbeat flag in HeartBeatConstant for the
 * exchange and turn it back on afterwards. Some features depend on the firmware version number
 * read from JCPrinter.sPrinterInfo, so that object must be filled in before those calls. Several
 * methods return fixed values and never touch the streams.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本类用于获取B21 spp系列打印机信息
 */
public class B21PrinterInfoGetter implements PrinterInfoGetter {
    @Override
    public int getPrinterDensity(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        // The result code comes straight from DataSend; this class adds no checking of its own.
        return DataSend.printerDensityGetterInstructionSend(
                mOutputStream,
                mInputStream,
                Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD,
                8,
                mCallback, false);
    }

    @Override
    public int getLabelType(OutputStream mOutputStream, InputStream mInputStream,
                            Callback mCallback) {
        return DataSend.printerLabelGetterInstructionSend(mOutputStream, mInputStream,
                Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8,
                mCallback, false);

    }

    @Override
    public int getAutoShutDownTime(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        //查询打印机是否正在打印
        int isPrinting = DataSend.queryPrinterIsBusyInstructionSend(mOutputStream, mInputStream, mCallback, false);
        // Only -3 and -1 from the busy query stop this method before the shutdown-time request.
        // Any other value, even another negative one, goes on to the query below.
        if(isPrinting == -3){
            return -3;
        }
        if(isPrinting == -1){
            return -1;
        }
        // DataCheck.checkPrinterInfo decodes the reply with selector 6. The electricity query uses
        // the same decoder with 9.
        return DataCheck.checkPrinterInfo(6, DataSend.printerAutoShutDownTimeGetterInstructionSend(
                mOutputStream,
                mInputStream,
                Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD,
                8,
                mCallback, false));
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        byte[] data;
        data = DataSend.printerSoftWareVersionGetterInstructionSend(mOutputStream, mInputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, mCallback, false);

        // The not-supported check runs before the busy check, so a reply that holds both markers
        // gives "-2".
        if(DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)){
            return "-2";
        }

        if(DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)){
            return "-3";
        }

        // If no success header is found, the parse returns null, which maps to "-1". Otherwise
        // only the bytes after the header reach the version decoder.
        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (data == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterSoftWareVersion(data, false);
        }
    }

    @Override
    public int getPrinterElectricity(OutputStream mOutputStream, InputStream mInputStream,
                                     Callback mCallback) {
        //查询电量屏蔽心跳
        HeartBeatConstant.getInstance().setBeat(false);
        // The heartbeat is turned back on only when this send returns normally.
        byte[] revByte = DataSend.printerElectricityGetterInstructionSend(
                mOutputStream,
                mInputStream,
                Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD,
                8,
                mCallback, false);
        //打开心跳
        HeartBeatConstant.getInstance().setBeat(true);
        return DataCheck.checkPrinterInfo(9, revByte);
    }

    @Override
    public String getPrinterSn(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        // Follows the same marker-then-header sequence as the software-version query, but with 12
        // in place of 9 and a serial-number decoder.
        byte[] data = DataSend.printerSnGetterInstructionSend(mOutputStream, mInputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, mCallback, false);

        if(DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)){
            return "-2";
        }

        if(DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)){
            return "-3";
        }

        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (data == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterSn(data);
        }
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        // RFID writing is reported as unsupported without asking the printer.
        return false;
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        // Follows the same order of checks as the software-version query, with the
        // hardware-version header and decoder.
        byte[] data = DataSend.printerHardWareVersionGetterInstructionSend(mOutputStream, mInputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, mCallback, false);

        if(DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)){
            return "-2";
        }

        if(DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)){
            return "-3";
        }

        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        if (data == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterHardWareVersion(data, false);
        }
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback, String code) {
        // The code argument is not sent. The map is whatever DataCheck builds from the RFID info
        // reply.
        return DataCheck.checkPrinterRfidParameter(DataSend.printerRFIDInfoGetterInstructionSend(
                mOutputStream,
                mInputStream,
                mCallback, false));
    }

    @Override
    public ArrayList<PrintingHistoryData> getPrintingHistory(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        ArrayList<PrintingHistoryData> failRecords = new ArrayList<>();
        // Firmware below 1.19 gets an empty list with no I/O. For example, 1.18 returns an empty
        // list and 1.19 sends the request. This is the same threshold as
        // isSupportGetPrinterHistory.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 1.19) {
            return failRecords;
        }
        //屏蔽心跳
        HeartBeatConstant.getInstance().setBeat(false);
        byte[] revByte = DataSend.printerPrintingHistorySend(mOutputStream, mInputStream, mCallback, false);
        //打开心跳
        HeartBeatConstant.getInstance().setBeat(true);
        // An empty reply leaves the list empty instead of calling the parser.
        if(revByte.length  > 0){
            failRecords = DataCheck.printingHistoryData(revByte, mCallback);
        }
        return failRecords;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        //屏蔽心跳
        HeartBeatConstant.getInstance().setBeat(false);
        // The heartbeat is off only for this exchange. The parse below runs after it has been
        // turned back on.
        byte[] revByte = DataSend.getPrinterRfidSuccessTimes(mOutputStream, mInputStream, mCallback, false);
        //打开心跳
        HeartBeatConstant.getInstance().setBeat(true);
        return DataCheck.getPrinterRfidSuccessTimes(revByte);
    }

    @Override
    public int getPrinterNetworkState(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        // Firmware below 1.27 returns -2 before any I/O. For example, 1.26 gives -2.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 1.27) {
            return -2;
        }
        //先查询打印机是否在打印，如果打印那么就直接返回打印机正在打印
        if (DataSend.queryPrinterIsBusyInstructionSend(mOutputStream, mInputStream, mCallback, false) == -3) {
            return -3;
        }
        //发送指令获取打印机的WIFI IP地址
        byte[] mIp = new byte[40];
        // The state stays -1 unless the request reports success. An IOException is caught and also
        // yields -1, so the method returns only -3, -2, 0 or -1.
        int state = -1;
        boolean isSuccess;
        try {
            isSuccess = DataSend.repeatRequestAndTimeoutWithRefuseProcessingToWifi(
                    mOutputStream,
                    mInputStream,
                    false,
                    mIp,
                    Constant.GET_PRINTER_WIFI_IP,
                    Constant.GET_PRINTER_WIFI_IP_RETURN_HEADER,
                    mCallback, false);
            if (isSuccess) {
                state = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            state = -1;
        }
        return state;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        // Uses the same 1.19 threshold that getPrintingHistory checks before sending.
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.19;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        // Shares the 1.19 threshold with history support. getPrinterRfidSuccessTimes itself does
        // not check the version.
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.19;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream mOutputStream, InputStream mInputStream,
                                             Callback mCallback) {
        // Follows the same not-supported, busy and header sequence as the other String queries,
        // with 13 as the length argument and a MAC-address decoder.
        byte[] data = DataSend.getPrinterBluetoothAddress(mOutputStream, mInputStream, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, mCallback, false);

        if(DataCheck.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)){
            return "-2";
        }

        if(DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)){
            return "-3";
        }

        data = DataCheck.parseContainHeadData(data, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (data == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterMacAddress(data);
        }
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        // No request is sent. The caller gets a fresh PrinterInfo whose support flag is -2, the
        // same code used elsewhere for not supported.
        PrinterInfo mPrinterInfo = new PrinterInfo();
        mPrinterInfo.setIsSupportGetPrinterInfo(-2);
        return mPrinterInfo;
    }

    /**
     * B21不做支持，默认是相对位移
     * @param mOutputStream 输入输出流
     * @param mInputStream 输入输出流
     * @param mCallback 回调
     */
    @Override
    public int getPrintMode(OutputStream mOutputStream, InputStream mInputStream, Callback mCallback) {
        // A constant that needs no reply from the printer.
        return 1;
    }

    @Override
    public int getPrinterSpeed(OutputStream mOutputStream, InputStream mInputStream, Callback callback) {
        // -2 is the not-supported code, returned without I/O.
        return -2;
    }

    @Override
    public int getPrinterLanguage(OutputStream mOutputStream, InputStream mInputStream, Callback callback) {
        // Same as the speed query: -2 with no request sent.
        return -2;
    }
}
