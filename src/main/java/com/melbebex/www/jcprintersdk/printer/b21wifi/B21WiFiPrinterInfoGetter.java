/*
 * Reads settings and identity data from a printer over a pair of streams: density, label type,
 * auto shutdown time, battery level, versions, serial number, RFID data, print history and
 * Bluetooth address. Most query methods first call DataSendWiFi's busy query on the same streams,
 * so a -3 or -1 from it returns before any query instruction is sent. Any other value goes on to
 * the specific instruction, whose expected success head comes from the InstructionSetWiFi
 * singleton. DataCheckWiFi then decodes the reply bytes. History and RFID success support depend
 * on the software version held in the shared JCPrinter.sPrinterInfo, and several methods return
 * fixed values without touching the streams.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.data.DataSendWiFi;
import com.melbebex.www.jcprintersdk.data.InstructionSetWiFi;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * B21打印机获取打印机状态
 */

public class B21WiFiPrinterInfoGetter implements PrinterInfoGetter {
    /**
     * Returns -3 or -1 unchanged from the busy query; any other result sends the density
     * instruction and decodes the reply with checkPrinterInfo using selector 0. The int getters
     * below repeat this flow, each with its own instruction, success head and selector.
     */
    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            return -3;
        }
        if (check == -1) {
            return -1;
        }
        InstructionSetWiFi instructionSet = InstructionSetWiFi.getInstance();
        byte[] data = DataSendWiFi.printerDensityGetterInstructionSend(outputStream,
                inputStream, instructionSet.getPrinterDensitySuccessHead(), 8, callback, false);
        return DataCheckWiFi.checkPrinterInfo(0, data);
    }

    /**
     * Same flow as getPrinterDensity, using the label-type instruction and head, with selector 2
     * passed to checkPrinterInfo.
     */
    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            return -3;
        }
        if (check == -1) {
            return -1;
        }
        InstructionSetWiFi instructionSet = InstructionSetWiFi.getInstance();
        byte[] data = DataSendWiFi.printerLabelGetterInstructionSend(outputStream,
                inputStream, instructionSet.getPrinterLabelTypeSuccessHead(), 8, callback, false);
        return DataCheckWiFi.checkPrinterInfo(2, data);
    }

    /**
     * Same flow as getPrinterDensity, using the auto-shutdown instruction and head, with selector
     * 6.
     */
    @Override
    public int getAutoShutDownTime(OutputStream outputStream, InputStream inputStream, Callback callback) {
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            return -3;
        }
        if (check == -1) {
            return -1;
        }
        InstructionSetWiFi instructionSet = InstructionSetWiFi.getInstance();
        byte[] data = DataSendWiFi.printerAutoShutDownTimeGetterInstructionSend(outputStream,
                inputStream, instructionSet.getPrinterAutoShutdownSuccessHead(), 8, callback, false);
        return DataCheckWiFi.checkPrinterInfo(6, data);
    }

    /**
     * Error codes come back as the strings "-3" and "-1", so callers compare text, not numbers.
     * The reply is first reduced by parseContainHeadData using the software-version head. A null
     * from that step becomes "-1" before checkPrinterSoftWareVersion runs. The length argument
     * here is 9, not the 8 used by the int getters.
     */
    @Override
    public String getPrinterSoftWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            return "-3";
        }
        if (check == -1) {
            return "-1";
        }
        InstructionSetWiFi instructionSet = InstructionSetWiFi.getInstance();
        byte[] data = DataSendWiFi.printerSoftWareVersionGetterInstructionSend(outputStream,
                inputStream, instructionSet.getPrinterSoftwareVersionSuccessHead(), 9, callback, false);
        byte[] checkResultBytes = DataCheckWiFi.parseContainHeadData(data, instructionSet.getPrinterSoftwareVersionSuccessHead());

        if (checkResultBytes == null) {
            return "-1";
        }
        return DataCheckWiFi.checkPrinterSoftWareVersion(checkResultBytes);
    }

    /**
     * Same flow as getPrinterDensity, using the electricity instruction and head, with selector 9.
     */
    @Override
    public int getPrinterElectricity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            return -3;
        }
        if (check == -1) {
            return -1;
        }
        InstructionSetWiFi instructionSet = InstructionSetWiFi.getInstance();
        byte[] data = DataSendWiFi.printerElectricityGetterInstructionSend(outputStream,
                inputStream, instructionSet.getPrinterElectricitySuccessHead(), 8, callback, false);
        return DataCheckWiFi.checkPrinterInfo(9, data);
    }

    /**
     * Same string flow as getPrinterSoftWareVersion, with the serial-number head and 12 as the
     * length argument. A reply that parseContainHeadData cannot match yields "-1".
     */
    @Override
    public String getPrinterSn(OutputStream outputStream, InputStream inputStream, Callback callback) {
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            return "-3";
        }
        if (check == -1) {
            return "-1";
        }
        InstructionSetWiFi instructionSet = InstructionSetWiFi.getInstance();
        byte[] data = DataSendWiFi.printerSnGetterInstructionSend(outputStream,
                inputStream, instructionSet.getPrinterSerialNumberSuccessHead(), 12, callback, false);
        byte[] checkResultBytes = DataCheckWiFi.parseContainHeadData(data, instructionSet.getPrinterSerialNumberSuccessHead());

        if (checkResultBytes == null) {
            return "-1";
        }

        return DataCheckWiFi.checkPrinterSn(checkResultBytes);
    }

    /**
     * Same string flow as getPrinterSoftWareVersion, using the hardware-version instruction and
     * head. A null parse result yields "-1".
     */
    @Override
    public String getPrinterHardWareVersion(OutputStream outputStream, InputStream inputStream, Callback callback) {
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            return "-3";
        }
        if (check == -1) {
            return "-1";
        }

        InstructionSetWiFi instructionSet = InstructionSetWiFi.getInstance();
        byte[] data = DataSendWiFi.printerHardWareVersionGetterInstructionSend(outputStream,
                inputStream, instructionSet.getPrinterHardwareVersionSuccessHead(), 9, callback, false);
        byte[] checkResultBytes = DataCheckWiFi.parseContainHeadData(data, instructionSet.getPrinterHardwareVersionSuccessHead());
        if (checkResultBytes == null) {
            return "-1";
        }
        return DataCheckWiFi.checkPrinterHardWareVersion(checkResultBytes);
    }

    /**
     * The initial capacity of 7 matches the seven keys filled on the -3 path. On -3, the text
     * fields are empty, the numeric fields are -1, and RfidDefaultState carries the -3. On -1,
     * DataCheckWiFi.setFailData fills the map instead. Otherwise the raw reply goes to
     * checkPrinterRfidParameter with no head check here.
     */
    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String rfidVerb) {
        HashMap<String, Object> hashMap = new HashMap<>(7);
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            hashMap.put("RfidUuid", "");
            hashMap.put("RfidBarCode", "");
            hashMap.put("RfidBatchSerialNumber", "");
            hashMap.put("RfidAllPaperMetres", -1);
            hashMap.put("RfidUsedPaperMetres", -1);
            hashMap.put("RfidConsumablesType", -1);
            hashMap.put("RfidDefaultState", -3);
            return hashMap;
        }
        if (check == -1) {
            DataCheckWiFi.setFailData(hashMap);
            return hashMap;
        }
        byte[] data = DataSendWiFi.printerRFIDInfoGetterInstructionSend(outputStream,
                inputStream, callback);
        return DataCheckWiFi.checkPrinterRfidParameter(data);
    }

    /**
     * Firmware below 1.19 gets an empty list with no stream I/O; this is the same threshold
     * isSupportGetPrinterHistory uses. On -3 or -1, the list holds one entry whose two counts and
     * UUID string all carry that code. Only a non-empty reply is decoded; an empty one returns the
     * empty list.
     */
    @Override
    public ArrayList<PrintingHistoryData> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        ArrayList<PrintingHistoryData> result = new ArrayList<>();
        if (JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() < 1.19) {
            return result;
        }
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            PrintingHistoryData printingHistoryData = new PrintingHistoryData();
            printingHistoryData.setAlreadyUsedNumberl(-3);
            printingHistoryData.setLimitNumber(-3);
            printingHistoryData.setUuId("-3");
            result.add(printingHistoryData);
            return result;
        }
        if (check == -1) {
            PrintingHistoryData printingHistoryData = new PrintingHistoryData();
            printingHistoryData.setAlreadyUsedNumberl(-1);
            printingHistoryData.setLimitNumber(-1);
            printingHistoryData.setUuId("-1");
            result.add(printingHistoryData);
            return result;
        }
        byte[] data = DataSendWiFi.printerPrintingHistorySend(outputStream, inputStream, callback, false);
        if (data.length > 0) {
            result = DataCheckWiFi.printingHistoryData(data, callback);
        }
        return result;
    }

    /**
     * Three keys are used on every path. On -3 or -1, RfidDefaultState carries the code and both
     * counts are -1. Otherwise DataCheckWiFi builds the map from the reply.
     */
    @Override
    public HashMap<String, Object> getPrinterRfidSuccessTimes(OutputStream outputStream, InputStream inputStream, Callback callback) {
        HashMap<String, Object> hashMap = new HashMap<>(3);
        int check = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (check == -3) {
            hashMap.put("RfidDefaultState", -3);
            hashMap.put("RfidReadTotalNumber", -1);
            hashMap.put("RfidReadSuccessNumber", -1);
            return hashMap;
        }
        if (check == -1) {
            hashMap.put("RfidDefaultState", -1);
            hashMap.put("RfidReadTotalNumber", -1);
            hashMap.put("RfidReadSuccessNumber", -1);
            return hashMap;
        }
        byte[] data = DataSendWiFi.getPrinterRfidSuccessTimes(outputStream, inputStream, callback, false);
        return DataCheckWiFi.getPrinterRfidSuccessTimes(data);
    }

    /**
     * Fixed false with no printer exchange.
     */
    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return false;
    }

    /**
     * Reads the version stored in JCPrinter.sPrinterInfo rather than asking the printer, so the
     * answer is only as current as that stored value. For example, 1.18 gives false and 1.19 gives
     * true.
     */
    @Override
    public boolean isSupportGetPrinterHistory() {
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.19;
    }

    /**
     * Uses the same 1.19 threshold and stored version as isSupportGetPrinterHistory.
     */
    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        return JCPrinter.sPrinterInfo.getPrinterSoftwareVersionNumber() >= 1.19;
    }

    /**
     * Skips the busy pre-query and judges the reply itself. The PRINTER_NOT_SUPPORTED marker is
     * tested first and gives "-2"; the PRINTER_IS_BUSY marker, checked through DataCheck rather
     * than DataCheckWiFi, gives "-3". Any other reply is cut at the Bluetooth-address success head
     * and decoded by checkPrinterMacAddress.
     */
    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        byte[] data = DataSendWiFi.getPrinterBluetoothAddress(outputStream,
                inputStream, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD, 13, callback, false);
        if (DataCheckWiFi.isContainData(data, Constant.PRINTER_NOT_SUPPORTED)) {
            return "-2";
        }
        if (DataCheck.isContainData(data, Constant.PRINTER_IS_BUSY)) {
            return "-3";
        }
        byte[] checkResultBytes = DataCheckWiFi.parseContainHeadData(data, Constant.GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD);
        return DataCheckWiFi.checkPrinterMacAddress(checkResultBytes);
    }


    /**
     * Fixed 1; the streams and callback are not used.
     */
    @Override
    public int getPrintMode(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return 1;
    }

    /**
     * Fixed -2 with no printer exchange; getPrinterNetworkState and getPrinterSpeed below do the
     * same.
     */
    @Override
    public int getPrinterLanguage(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    /**
     * Returns a new PrinterInfo whose only set field is isSupportGetPrinterInfo = -2, without any
     * stream I/O.
     */
    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        PrinterInfo printerInfo = new PrinterInfo();
        printerInfo.setIsSupportGetPrinterInfo(-2);
        return printerInfo;
    }
}
