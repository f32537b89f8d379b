/*
 * Answers printer queries for one model, either by sending a query instruction over the caller's
 * output stream and reading the reply from the input stream through DataSend, or by returning
 * fixed values without any I/O. Integer results come back as DataSend or DataCheck produce them.
 * The version and serial number getters strip the reply's success head with
 * DataCheck.parseContainHeadData and return the string "-1" when that yields null. The RFID query
 * depends on a software version string the caller must already have. The class keeps no fields, so
 * each call stands alone and shares only the streams passed in.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @name P1PrinterInfoGetter
 * @description Printer information acquisition interface function implementation
 */
public class P1PrinterInfoGetter implements PrinterInfoGetter {
    @Override
    public int getPrinterDensity(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Printer density information acquisition instruction transmission
        return DataSend.printerDensityGetterInstructionSend(printerOutputStream, printerInputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, mCallback, false);
    }

    @Override
    public int getLabelType(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Label type information acquisition instruction transmission
        return DataSend.printerLabelGetterInstructionSend(printerOutputStream, printerInputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, mCallback, false);
    }

    @Override
    public int getPrinterLanguage(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Printer language information acquisition instruction transmission
        return DataCheck.checkPrinterInfo(5, DataSend.printerLanguageGetterInstructionSend(printerOutputStream, printerInputStream, Constant.GET_PRINTER_LANGUAGE_SUCCESS_HEAD, 8, mCallback, false));
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Printer software version information acquisition instruction transmission
        byte[] data = DataCheck.parseContainHeadData(DataSend.printerSoftWareVersionGetterInstructionSend(printerOutputStream, printerInputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, mCallback, false), Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        // parseContainHeadData searches the reply for the same success head that was sent to
        // DataSend; a null result becomes the string "-1" instead of reaching
        // checkPrinterSoftWareVersion.
        if (data == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterSoftWareVersion(data, false);
        }
    }

    @Override
    public String getPrinterSn(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Serial number information acquisition instruction transmission
        byte[] data = DataCheck.parseContainHeadData(DataSend.printerSnGetterInstructionSend(printerOutputStream, printerInputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, mCallback, false), Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        // Same head-strip and "-1" fallback as the software version, with 12 as the count;
        // DataCheck.checkPrinterSn builds the returned string from the stripped bytes.
        if (data == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterSn(data);
        }
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Printer hardware version information acquisition instruction transmission
        byte[] data = DataCheck.parseContainHeadData(DataSend.printerHardWareVersionGetterInstructionSend(printerOutputStream, printerInputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, mCallback, false), Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        // Same pattern as the software version, using the hardware version head and
        // DataCheck.checkPrinterHardWareVersion.
        if (data == null) {
            return "-1";
        } else {
            return DataCheck.checkPrinterHardWareVersion(data, false);
        }
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback, String printerVersion) {
        // Capacity 7 matches the seven keys that the unsupported branch fills.
        HashMap<String, Object> hashMap = new HashMap<>(7);
        // RFID-related data is only supported if the printer software version is at least 1.01
        if (Double.parseDouble(printerVersion) >= 1.01) {
            // The map from DataCheck.checkPrinterRfidParameter replaces the empty one, so its keys
            // are whatever that parser puts in; this is the only query in the class sent with true
            // as the last argument.
            hashMap = DataCheck.checkPrinterRfidParameter(DataSend.printerRFIDInfoGetterInstructionSend(printerOutputStream, printerInputStream, mCallback, true));

            Object mRfidAllPaperMetresObject = hashMap.get("RfidAllPaperMetres");
            boolean isAllPaperMetresInteger = mRfidAllPaperMetresObject instanceof Integer;
            // Only non-negative Integer values are multiplied by 10, so 25 becomes 250 and
            // negative values pass through unchanged; Map.replace changes nothing when the key is
            // absent.
            if (isAllPaperMetresInteger && ((Integer) mRfidAllPaperMetresObject) >= 0) {
                // Unit conversion
                hashMap.replace("RfidAllPaperMetres", ((int) mRfidAllPaperMetresObject) * 10);
            }
            Object mRfidUsedPaperMetresObject = hashMap.get("RfidUsedPaperMetres");
            if (isAllPaperMetresInteger && ((Integer) mRfidUsedPaperMetresObject) >= 0) {
                // Unit conversion
                hashMap.replace("RfidUsedPaperMetres", ((int) mRfidUsedPaperMetresObject) * 10);
            }

            return hashMap;
        } else {
            // Without a new enough version, text fields are set to empty strings and numeric
            // fields to -2, so all seven keys are present although the printer is never queried.
            hashMap.put("RfidUuid", "");
            hashMap.put("RfidBarCode", "");
            hashMap.put("RfidBatchSerialNumber", "");
            hashMap.put("RfidAllPaperMetres", -2);
            hashMap.put("RfidUsedPaperMetres", -2);
            hashMap.put("RfidConsumablesType", -2);
            hashMap.put("RfidDefaultState", -2);
            return hashMap;
        }
    }

    @Override
    public ArrayList<PrintingHistoryData> getPrintingHistory(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Starting with an empty list means an empty reply yields an empty list rather than null.
        ArrayList<PrintingHistoryData> printingHistoryData = new ArrayList<>();
        byte[] data = DataSend.printerPrintingHistorySend(printerOutputStream, printerInputStream, mCallback, false);
        if (data.length > 0) {
            // The whole reply and the callback go to DataCheck.printingHistoryData, and its list
            // is returned as is.
            printingHistoryData = DataCheck.printingHistoryData(data, mCallback);
            return printingHistoryData;
        } else {
            return printingHistoryData;
        }
    }

    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Answered locally: all three counters are fixed at -2 and no bytes are sent.
        HashMap<String, Object> hashMap = new HashMap<>(3);
        hashMap.put("RfidDefaultState", -2);
        hashMap.put("RfidReadTotalNumber", -2);
        hashMap.put("RfidReadSuccessNumber", -2);
        return hashMap;
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        PrinterInfo printerInfo = new PrinterInfo();
        // Only the support flag is set; every other PrinterInfo field keeps the bean's defaults,
        // and the streams are not used.
        printerInfo.setIsSupportGetPrinterInfo(-2);
        return printerInfo;
    }

    @Override
    public int getPrinterElectricity(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Electricity, speed, auto shut-down time and network state are not queried; each of these
        // getters returns -2 without touching the streams.
        return -2;
    }

    @Override
    public int getPrinterSpeed(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        return -2;
    }

    @Override
    public int getAutoShutDownTime(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        return -2;
    }

    @Override
    public int getPrintMode(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Print mode returns 2, not -2, and still does no I/O.
        return 2;
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        // The three support flags are constants: RFID writing false, successful RFID reads true,
        // history false.
        return false;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return true;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return false;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // The Bluetooth address is the string "-2", returned without any I/O.
        return "-2";
    }

    @Override
    public int getPrinterNetworkState(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        return -2;
    }
}
