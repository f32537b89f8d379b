/*
 * Reads settings and status from a B21 C2B printer over the given streams. Each getter forwards to
 * one DataSend request, and some then pass the reply to a DataCheck parser. Network state is
 * answered with -2 at once. The RFID query first checks the shared JCPrinter.sPrinterInfo, and a
 * printer without RFID gets a placeholder map with no exchange. The history read pauses the
 * HeartBeatConstant beat while its request runs.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class B21C2BPrinterInfoGetter extends B21PrinterInfoGetter {

    @Override
    public int getPrinterDensity(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Density, speed and label type follow one pattern: the request goes out with its matching
        // success-head constant and the value 8, and the int result is returned as is.
        return DataSend.printerDensityGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_DENSITY_SUCCESS_HEAD,
                8, callback,false);
    }

    @Override
    public int getPrinterSpeed(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerSpeedGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_SPEED_SUCCESS_HEAD,
                8, callback,false);
    }

    @Override
    public int getLabelType(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerLabelGetterInstructionSend(outputStream, inputStream, Constant.GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD,
                8, callback,false);
    }

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // No request is sent; -2 is returned straight away.
        return -2;
    }

    @Override
    public ArrayList<PrintingHistoryData> getPrintingHistory(OutputStream outputStream, InputStream inputStream, Callback callback) {
        ArrayList<PrintingHistoryData> printingHistoryDataArrayList = new ArrayList<>();

        // The beat is turned off just before the exchange and back on right after it, so the
        // history reply is read while the beat is paused.
        HeartBeatConstant.getInstance().setBeat(false);
        byte[] result = DataSend.printerPrintingHistorySend(outputStream, inputStream, callback,false);
        HeartBeatConstant.getInstance().setBeat(true);

        // An empty reply skips parsing and yields the empty list created above.
        if (result.length>0){
            printingHistoryDataArrayList = DataCheck.printingHistoryData(result, callback);
        }
        return printingHistoryDataArrayList;
    }

    @Override
    public PrinterInfo getPrinterInformation(OutputStream outputStream, InputStream inputStream, Callback callback) {
        PrinterInfo printerInfo = new PrinterInfo();
        byte[] result = DataSend.getPrinterInformation(outputStream, inputStream, callback,false);

        // The not-supported test runs before the busy test, so a reply holding both markers gives
        // -2, and a busy reply gives -3. In both cases a fresh PrinterInfo carrying only that flag
        // is returned.
        if (DataCheck.isContainData(result,Constant.PRINTER_NOT_SUPPORTED)){
            printerInfo.setIsSupportGetPrinterInfo(-2);
            return printerInfo;
        }

        if (DataCheck.isContainData(result,Constant.PRINTER_IS_BUSY)){
            printerInfo.setIsSupportGetPrinterInfo(-3);
            return printerInfo;
        }

        // Otherwise the reply is parsed into a new PrinterInfo, and the object built above is
        // dropped.
        PrinterInfo printerInformation = DataCheck.checkPrinterInformation(result,false);

        return printerInformation;
    }

    @Override
    public HashMap<String, Object> getPrinterRfidParameter(OutputStream outputStream, InputStream inputStream, Callback callback, String address) {
        // The result depends on the info last stored in the static JCPrinter.sPrinterInfo. When it
        // reports no RFID, the seven keys are filled with empty strings and -2 without contacting
        // the printer.
        if (!JCPrinter.sPrinterInfo.isSupportRfid()){
            HashMap<String, Object> rtMap = new HashMap<>(7);
            rtMap.put("RfidUuid","");
            rtMap.put("RfidBarCode","");
            rtMap.put("RfidBatchSerialNumber","");
            rtMap.put("RfidAllPaperMetres",-2);
            rtMap.put("RfidUsedPaperMetres",-2);
            rtMap.put("RfidConsumablesType",-2);
            rtMap.put("RfidDefaultState",-2);
            return rtMap;
        }

        byte[] result = DataSend.printerRFIDInfoGetterInstructionSend(outputStream, inputStream, callback,false);
        HashMap<String, Object> printerRfidParameter = DataCheck.checkPrinterRfidParameter(result);

        return printerRfidParameter;
    }

    @Override
    public boolean isPrinterSupportrWriteRfid() {
        return JCPrinter.sPrinterInfo.isPrinterSupportrWriteRfid();
    }

    @Override
    public boolean isSupportGetPrinterSuccessRfid() {
        // These are fixed answers for this model and are not read from the device.
        return true;
    }

    @Override
    public boolean isSupportGetPrinterHistory() {
        return true;
    }
}
