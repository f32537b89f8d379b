/*
 * Answers printer-information queries for the B3S model, either by reading a value over the given
 * output and input streams or by returning a fixed placeholder without any I/O. Queries that talk
 * to the printer send an instruction through a DataSend helper with the expected reply head and a
 * length, then decode the returned bytes with DataCheck. String results are "-2" when the reply
 * contains Constant.PRINTER_NOT_SUPPORTED or a version gate fails, "-3" for a busy reply and "-1"
 * when nothing is parsed after the expected head. The serial-number and Bluetooth-address queries
 * read version numbers from the shared static JCPrinter.sPrinterInfo, so their outcome depends on
 * what was stored there earlier.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * B3S打印机信息获取类
 */
public class B3sPrinterInfoGetter implements PrinterInfoGetter {
    @Override
    public int getPrinterDensity(OutputStream outStream, InputStream inStream, Callback callback) {
        // The int from DataSend is returned as is, with no DataCheck decoding step, unlike the
        // language, shutdown and electricity getters.
        return DataSend.printerDensityGetterInstructionSend(outStream, inStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, callback, false);
    }

    @Override
    public int getLabelType(OutputStream outStream, InputStream inStream, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(outStream, inStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, callback, false);
    }

    @Override
    public int getPrintMode(OutputStream outStream, InputStream inStream, Callback callback) {
        // Fixed result with no I/O; the streams and callback are ignored.
        return 1;
    }

    @Override
    public int getPrinterLanguage(OutputStream outStream, InputStream inStream, Callback callback) {
        byte[] is = DataSend.printerLanguageGetterInstructionSend(outStream, inStream, Constant.GET_PRINTER_LANGUAGE_SUCCESS_HEAD, 8, callback, false);
        // The reply is decoded by the same DataCheck.checkPrinterInfo used for auto-shutdown time
        // and electricity, differing only in the leading argument.
        return DataCheck.checkPrinterInfo(5, is);
    }

    @Override
    public int getPrinterNetworkState(OutputStream outStream, InputStream inStream, Callback callback) {
        // Constant -2, the same value the other placeholder queries in this class report, with no
        // I/O.
        return -2;
    }

    @Override
    public int getAutoShutDownTime(OutputStream outStream, InputStream inStream, Callback callback) {
        byte[] is = DataSend.printerAutoShutDownTimeGetterInstructionSend(outStream, inStream, Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8, callback, false);
        return DataCheck.checkPrinterInfo(6, is);
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream outStream, InputStream inStream, Callback callback) {
        byte[] is = DataSend.printerSoftWareVersionGetterInstructionSend(outStream, inStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, callback, false);
        // The not-supported test runs before parsing, so such a reply yields "-2" rather than
        // falling through to "-1".
        if (DataCheck.isContainData(is, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-2";
        }
        byte[] bytes = DataCheck.parseContainHeadData(is, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if (bytes == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterSoftWareVersion(bytes, false);
        }
    }

    @Override
    public int getPrinterSpeed(OutputStream outStream, InputStream inStream, Callback callback) {
        return -2;
    }

    @Override
    public int getPrinterElectricity(OutputStream outStream, InputStream inStream, Callback callback) {
        byte[] is = DataSend.printerElectricityGetterInstructionSend(outStream, inStream, Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8, callback, false);
        return DataCheck.checkPrinterInfo(9, is);
    }

    @Override
    public String getPrinterSn(OutputStream outStream, InputStream inStream, Callback callback) {
        // Gate on the software version already held in JCPrinter.sPrinterInfo: a stored 1.5
        // returns "-2" without sending anything, while 2.0 proceeds to query the printer.
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.00) {
            return "-2";
        }
        byte[] is = DataSend.printerSnGetterInstructionSend(outStream, inStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, callback, false);
        if (DataCheck.isContainData(is, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-2";
        }
        // Only the bytes following the serial-number head are decoded; a null result means the
        // head was not found and gives "-1".
        byte[] bytes = DataCheck.parseContainHeadData(is, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if (bytes == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterSn(bytes);
        }
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outStream, InputStream inStream, Callback callback) {
        byte[] is = DataSend.printerHardWareVersionGetterInstructionSend(outStream, inStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, callback, false);
        // Unlike the software-version query, no not-supported test is made here, so every failed
        // parse ends as "-1".
        byte[] bytes = DataCheck.parseContainHeadData(is, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        if (bytes == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterHardWareVersion(bytes, false);
        }
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outStream, InputStream inStream, Callback callback, String uuId) {
        // Placeholder map with the same keys a reading would carry: empty strings for the text
        // fields and -2 for the numeric ones; the capacity matches the seven entries.
        HashMap<String, Object> hashMap = new HashMap<>(7);
        hashMap.put("RfidUuid", "");
        hashMap.put("RfidBarCode", "");
        hashMap.put("RfidBatchSerialNumber", "");
        hashMap.put("RfidAllPaperMetres", -2);
        hashMap.put("RfidUsedPaperMetres", -2);
        hashMap.put("RfidConsumablesType", -2);
        hashMap.put("RfidDefaultState", -2);
        return hashMap;
    }

    @Override
    public ArrayList<PrintingHistoryData> getPrintingHistory(OutputStream outStream, InputStream inStream, Callback callback) {
        // Empty list with no I/O, consistent with isSupportGetPrinterHistory returning false.
        return new ArrayList<>();
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outStream, InputStream inStream, Callback callback) {
        // Same -2 placeholder scheme as the RFID parameter map, matching
        // isSupportGetPrinterSuccessRfid returning false.
        HashMap<String, Object> hashMap = new HashMap<>(3);
        hashMap.put("RfidDefaultState", -2);
        hashMap.put("RfidReadTotalNumber", -2);
        hashMap.put("RfidReadSuccessNumber", -2);
        return hashMap;
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return false;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream outStream, InputStream inStream, Callback callback) {
        // Gate on the stored hardware version: 4.00 returns "-2" without I/O, while 4.01 or higher
        // sends the query.
        if (JCPrinter.sPrinterInfo.getPrinterHardwareVersionNumber() < 4.01) {
            return "-2";
        }
        byte[] is = DataSend.getPrinterBluetoothAddress(outStream, inStream, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, callback, false);
        if (DataCheck.isContainData(is, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-2";
        }
        // Checked after the not-supported test, so a reply containing both markers reports "-2"
        // rather than "-3".
        if (DataCheck.isContainData(is, Constant.PRINTER_IS_BUSY)) {
            return "-3";
        }
        byte[] dataContent = DataCheck.parseContainHeadData(is, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        if (dataContent == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterMacAddress(dataContent);
        }
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outStream, InputStream inStream, Callback callback) {
        PrinterInfo printerInfo = new PrinterInfo();
        // Only the support flag is set to -2; every other field keeps the default of a fresh
        // PrinterInfo.
        printerInfo.setIsSupportGetPrinterInfo(-2);
        return printerInfo;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return false;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return false;
    }
}
