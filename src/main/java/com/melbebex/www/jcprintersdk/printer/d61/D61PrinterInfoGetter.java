/*
 * Answers printer-information queries for the D61 model, implementing PrinterInfoGetter. Some
 * queries never touch the streams and return fixed values such as 1, -2, "-2", empty collections
 * or maps filled with -2. The others send a request through DataSend, naming the success head and
 * a length, and then pass the reply through a DataCheck helper. The serial-number and RFID-support
 * checks read the firmware version already held in the shared JCPrinter.sPrinterInfo, so that
 * version must be stored there before they are called.
 */
package com.melbebex.www.jcprintersdk.printer.d61;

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

public class D61PrinterInfoGetter implements PrinterInfoGetter {

    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        // The print mode is always 1, and the streams and callback are not used.
        return 1;
    }

    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        // No request is sent, and the result is always -2.
        return -2;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        return "-2";
    }

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        return -2;
    }

    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        // Returns whatever DataSend produces for the density request. It passes 8 and false, as
        // the speed, label and electricity queries do.
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD, 8, printerInforCallback, false);

    }

    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        return DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SPEED_SUCCESS_HEAD, 8, printerInforCallback, false);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD, 8, printerInforCallback, false);
    }

    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        // The reply is passed to DataCheck.checkPrinterInfo with selector 6, and the electricity
        // query uses 9. The final flag here is true, where density and speed pass false.
        return DataCheck.checkPrinterInfo(6, DataSend.printerAutoShutDownTimeGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD, 8, printerInforCallback, true));
    }

    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        // The reply is parsed against the same success head it was requested with. The version
        // requests pass 9 instead of 8.
        byte[] data = DataCheck.parseContainHeadData(DataSend.printerSoftWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD, 9, printerInforCallback, true), Constant.GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD);
        if(data == null) {
            // "-1" marks a reply that could not be parsed, which is kept apart from the "-2"
            // returned for queries this model does not answer.
            return "-1";
        }
        return DataCheck.checkPrinterSoftWareVersion(data, true);
    }

    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        // Follows the same path as the software version, but uses the hardware-version head and
        // checker.
        byte[] data = DataCheck.parseContainHeadData(DataSend.printerHardWareVersionGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD, 9, printerInforCallback, true), Constant.GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD);
        if(data == null) {
            return "-1";
        }
        return DataCheck.checkPrinterHardWareVersion(data, true);
    }

    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        return DataCheck.checkPrinterInfo(9, DataSend.printerElectricityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_ELECTRICITY_SUCCESS_HEAD, 8, printerInforCallback, false));
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        PrinterInfo printerInfo = new PrinterInfo();
        // Only the support flag is set, and every other field keeps the default from the
        // PrinterInfo constructor.
        printerInfo.setIsSupportGetPrinterInfo(-2);
        return printerInfo;
    }

    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        // firmware below 2.0 cannot report a serial number
        if(JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 2.0) {
            // The version is compared as a double, so 1.9 returns "-2" here without sending
            // anything, while 2.0 goes on to send the request.
            return "-2";
        }
        // Unlike the version queries, the serial-number request passes 12.
        byte[] data = DataCheck.parseContainHeadData(DataSend.printerSnGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD, 12, printerInforCallback, true), Constant.GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD);
        if(data == null) {
            return "-1";
        }
        return DataCheck.checkPrinterSn(data);
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback, String barCode) {
        // The initial capacity of 7 matches the seven keys below. Text entries are empty strings
        // and numeric entries are -2, and the barCode argument is ignored.
        HashMap<String, Object> rfdiMap = new HashMap<>(7);
        rfdiMap.put("RfidUuid", "");
        rfdiMap.put("RfidBarCode", "");
        rfdiMap.put("RfidBatchSerialNumber", "");
        rfdiMap.put("RfidAllPaperMetres", -2);
        rfdiMap.put("RfidUsedPaperMetres", -2);

        rfdiMap.put("RfidConsumablesType", -2);
        rfdiMap.put("RfidDefaultState", -2);
        return rfdiMap;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return false;
    }

    @Override
    public ArrayList<PrintingHistoryData> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        // Returns a new empty list on every call, which matches isSupportGetPrinterHistory
        // returning false.
        ArrayList<PrintingHistoryData> datas = new ArrayList<>();
        return datas;
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return false;
    }

    /**
     * 獲取rfid讀取成功次數
     *
     * @param outputStream        打印機輸出流
     * @param inputStream         打印機輸入流
     * @param printerInforCallback 介面回調
     * @return 各項均為 -2 的結果表
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback printerInforCallback) {
        // Every entry is -2, and nothing is read from the printer.
        HashMap<String, Object> rfidMap = new HashMap<>(3);
        rfidMap.put("RfidDefaultState", -2);
        rfidMap.put("RfidReadTotalNumber", -2);
        rfidMap.put("RfidReadSuccessNumber", -2);
        return rfidMap;
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        double softWareVersion = JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber();
        // Uses exact double equality, so only versions stored as exactly 3.29 or 3.64 give true.
        // For example, 3.30 or 3.65 returns false.
        if(softWareVersion == 3.29 || softWareVersion == 3.64) {
            return true;
        }
        return false;
    }
}
