/*
 * Implements the printer settings interface for one printer family. Each setter either clamps or
 * checks its argument and passes it to a DataSend instruction call on the given streams, or
 * returns -2 without sending anything. A firmware upgrade runs on a new UpgradeThread, which sends
 * an upgrade request, checks the package CRC locally, exchanges CRC instructions with the printer,
 * and then sends the package in chunks, each chosen from the printer's previous reply, until the
 * printer reports completion. Progress, success and failure reach the caller only through
 * UpDateDeviceSoftWareCallback. Each final success, failure or cancellation sets the
 * HeartBeatConstant beat flag back to true.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class B21PrinterInfoSetter implements PrinterInfoSetter {

    private static final String TAG = "B21PrinterInfoSetter";
    /**
     * Accepted label types are 1 to 5, except type 4, which setLabelType refuses.
     */
    private static final int MAX_LABEL_TYPE = 5;
    private static final int MIN_LABEL_TYPE = 1;
    private static final int NO_SUPPORT_LABEL_TYPE = 4;
    /**
     * Density levels outside 1 to 5 are clamped by setPrinterDensity, not rejected.
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    private static final int MAX_PRINT_DENSITY_LEVEL = 5;
    /**
     * Shutdown levels outside 1 to 4 are clamped by setPrinterAutoShutDownTime.
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
    /**
     * Each reply wait polls available() up to 100 times with a 50 ms sleep between polls, so it
     * gives up after about 5 seconds without data.
     */
    private static final int TIME_OUT = 100;
    /**
     * Last whole percentage passed to onUpgradeProgress. Only a change from this value fires the
     * callback, so a reply that still computes 0% right after the reset reports nothing.
     */
    private int mLastUpgradeProgress;
    /**
     * Static, so it is shared by every instance: a cancel on any instance is seen by an upgrade
     * running on another. Each upgrade run resets it to false when it starts.
     */
    private static boolean isCancelUpdate;

    @Override
    public int setPrinterDensity(String macAddress, int density, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Clamping example: 9 becomes 5 and 0 becomes 1, and the clamped value is still sent.
        if (density > MAX_PRINT_DENSITY_LEVEL) {
            density = MAX_PRINT_DENSITY_LEVEL;
        }
        if (density < MIN_PRINT_DENSITY_LEVEL) {
            density = MIN_PRINT_DENSITY_LEVEL;
        }
        return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream, callback, false);
    }

    @Override
    public int setPrinterSpeed(String macAddress, int speed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Speed is not settable here; -2 is returned and nothing is written to the stream.
        return -2;
    }

    @Override
    public int setPrintMode(String macAddress, int mode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Print mode is likewise refused with -2 without sending.
        return -2;
    }

    @Override
    public int setLabelType(int labelType, String macAddress, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Taken together, the three checks send only types 1, 2, 3 and 5; types 4, 0 and 6, for
        // example, return -2.
        if (labelType == NO_SUPPORT_LABEL_TYPE) {
            return -2;
        }
        if (labelType > MAX_LABEL_TYPE) {
            return -2;
        }
        if (labelType < MIN_LABEL_TYPE) {
            return -2;
        }
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream, callback, false);
    }

    @Override
    public int setPositioningCalibration(int model, String macAddress, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The model value is forwarded unchecked.
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(model, outputStream, inputStream, callback, false);
    }

    @Override
    public int setPrinterAutoShutDownTime(String macAddress, int time, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Example: 7 becomes 4 and -1 becomes 1 before the instruction is sent.
        if (time > MAX_AUTO_SHUT_DOWN_TIME_LEVEL) {
            time = MAX_AUTO_SHUT_DOWN_TIME_LEVEL;
        }
        if (time < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            time = MIN_AUTO_SHUT_DOWN_TIME_LEVEL;
        }
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(time, outputStream, inputStream, callback, false);
    }

    @Override
    public int setPrinterLanguage(String macAddress, int printerLanguage, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Language is not settable; -2 is returned without sending.
        return -2;
    }

    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The reset instruction takes no argument, so it is forwarded directly.
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream, callback, false);
    }

    @Override
    public int setBluetoothDistributionNetwork(String wifiName, String wifiPassword, String bluetoothStartVersion,
                                               OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The version string is compared as a decimal number: "1.3" parses to 1.3 and passes,
        // while "1.26" returns -2. A string that is not numeric makes parseDouble throw
        // NumberFormatException.
        if ((Double.parseDouble(bluetoothStartVersion) >= 1.27)) {
            return DataSend.printerSetterWifiNameAndWifiPasswordSend(outputStream, inputStream, wifiName, wifiPassword, callback, false);
        } else {
            return -2;
        }
    }

    @Override
    public void setUpdateFirmwareRequest(String deviceSoftVersion, String softVersionModel, byte[] data, String checkValue
            , OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Reset here, on the caller's thread, so the first progress change of the new upgrade is
        // reported.
        mLastUpgradeProgress = 0;    // 重置升级计数
        // Returns at once. Every later result arrives through the callback on the upgrade thread.
        new B21PrinterInfoSetter.UpgradeThread(deviceSoftVersion, data, checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback).start();
    }

    /**
     * Captures the upgrade arguments so that the blocking exchange runs off the caller's thread.
     * Because it is an inner class, it updates the enclosing instance's mLastUpgradeProgress.
     */
    class UpgradeThread extends Thread {
        private final String mUpdateDeviceSoftWareVersion;
        private byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String updateDeviceSoftWareVersion, byte[] data, String checkValue, OutputStream outputStream, InputStream inputStream,
                      UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            firmware = data;
            mCheckValue = checkValue;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            super.run();
            // Runs the whole request, CRC and data exchange synchronously on this thread.
            B21PrinterInfoSetter.this.setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, firmware, mCheckValue
                    , mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    private void setUpdateFirmwareRequestSync(String updateVersion, byte[] data, String checkValue
            , OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Cleared before anything is sent, so a cancel issued before the thread reaches this point
        // is lost.
        isCancelUpdate = false;
        // A missing package is reported as code 4 before any instruction is written.
        if (data == null) {
            HeartBeatConstant.getInstance().setBeat(true);
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);  // 升级包数据为null
            return;
        }
        //发送升级请求指令
        byte[] updateInstruction = DataGenerator.generateUpdateFirmwareInstruction(updateVersion);
        // A version that cannot be turned into an instruction is also reported as code 4.
        if (updateInstruction == null) {
            HeartBeatConstant.getInstance().setBeat(true);
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);  // 升级请求指令生成失败
            return;
        }

        // Both the package and the prepared request instruction are handed on, so the request is
        // sent only after these checks pass.
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream
                , upDateDeviceSoftWareCallback, data, updateInstruction);

    }

    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream
            , InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] data, byte[] updateInstruction) {
        // This is true only if a cancel arrived after the reset above. It re-enables the
        // heartbeat, but the request is still sent.
        if (isCancelUpdate){    // 取消升级重置心跳
            HeartBeatConstant.getInstance().setBeat(true);
        }
        // The printer's reply to the upgrade request decides which branch follows.
        byte[] result = DataSend.updateDeviceSoftwareVersionInstructionSend(updateInstruction, outputStream, inputStream);

        // A reply containing the check pattern built with 0 continues to the data transfer. The
        // pattern built with 1 gives code 5, a busy reply gives code 7, and anything else gives
        // code 6.
        if (DataCheck.isContainData(result, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
            //发送升级数据
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, outputStream, inputStream
                    , upDateDeviceSoftWareCallback, data);
        } else if (DataCheck.isContainData(result, DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
            HeartBeatConstant.getInstance().setBeat(true);
            upDateDeviceSoftWareCallback.onUpdateAbnormal(5);// 数据校验失败
        } else if (DataCheck.isContainData(result, Constant.PRINTER_IS_BUSY)) {  // 打印机繁忙
            HeartBeatConstant.getInstance().setBeat(true);
            upDateDeviceSoftWareCallback.onUpdateAbnormal(7);
        } else {
            // No recognised reply, which includes a timeout, is reported as code 6.
            LogFileUtils.e(TAG, "SDK-功能测试-升级测试-打印机通讯超时");
            HeartBeatConstant.getInstance().setBeat(true);
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);// 通讯超时
        }
    }

    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream
            , InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] data) {
        //计算升级包的CRC校验码
        int length = data.length;
        // The CRC is computed over the whole package, and length is kept as the total used for
        // progress.
        String crcData = DataGenerator.generateCyclicRedundancyCheckValue(data);
        // The comparison ignores case, so upper- and lower-case hex forms of the same value match.
        // A mismatch gives code 4, and nothing further is sent.
        if (!checkValue.equalsIgnoreCase(crcData)) {
            LogFileUtils.e(TAG, "SDK-功能测试-升级测试-本地检测crc校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        try {
            byte[] dataRead = new byte[20];
            boolean timeout = true;
            int count = 0;
            int length_ = 0;
            // First wait: the printer's request for the CRC.
            while (count < TIME_OUT) {    //循环读取是否有数据返回
                if (inputStream.available() > 0) {
                    timeout = false;
                    length_ = inputStream.available();
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
            }
            if (!timeout) {
                // Leaving the loop without a timeout means available() was positive, so the buffer
                // is resized to exactly the bytes waiting.
                if (length_ > 0){
                    dataRead = new byte[length_];
                }
                inputStream.read(dataRead);
                LogFileUtils.i(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-接受打印机数据:" + Arrays.toString(dataRead));

                //判断是否是接受打印机CRC校验指令
                boolean result = DataCheck.isContainData(dataRead, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC));
                // Only a reply carrying the printer's CRC request moves on. Any other reply gives
                // code 6.
                if (result) {
                    //发送下位机确认打印机CRC校验指令指令
                    DataSend.clearCatchStream(inputStream, dataRead);
                    // Sends the caller-supplied check value, already matched against the package
                    // above, in the CRC instruction.
                    outputStream.write(DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue));
                    //检查是否CRC校验成功

                    DataSend.clearCatchStream(inputStream, dataRead);

                    // Second wait: the printer's answer to the CRC instruction, which also serves
                    // as the first chunk request.
                    timeout = true;
                    count = 0;
                    while (count < TIME_OUT) {//循环读取是否有数据返回
                        if (inputStream.available() > 0) {
                            timeout = false;
                            length_ = inputStream.available();
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        count++;
                    }
                    if (!timeout) {
                        if (length_ > 0){
                            // At least 13 bytes, because updateFirmwareRequestProcessingWithCrc
                            // reads indexes up to 12 of this buffer.
                            dataRead = new byte[Math.max(length_, 13)];
                        }
                        inputStream.read(dataRead);
                        LogFileUtils.i(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-接受打印机数据:" + Arrays.toString(dataRead));

                        // 0:发送中，1:发送成功，2:已取消，3:通讯失败，4:发送完成校验失败
                        int sendUpdateDataResult = 0;
                        // Each pass parses the latest reply in dataRead, sends the chunk it asks
                        // for, and reads the next reply into the same buffer.
                        while (true) {
                            // Cancellation is checked only here, between chunks, so a chunk
                            // already being written or awaited finishes first.
                            if (isCancelUpdate) {
                                sendUpdateDataResult = 2;
                                break;
                            }
                            // length is the total package size, used to decide whether the reply
                            // covers the whole package.
                            int typeCode = updateFirmwareRequestProcessingWithCrc(dataRead, length, upDateDeviceSoftWareCallback);
                            if (typeCode == 0) {   // 数据发送成功，但是未发送完成
                                // The next chunk is built from the printer's reply together with
                                // the package and its length, using mode 0 for a chunk that is not
                                // the last.
                                List<Byte> allUpdateData = DataGenerator.generateSendInstructionWithCrc(dataRead, 0, data, length);
                                int len = allUpdateData.size();
                                byte[] sendData = new byte[len];
                                // Unboxes the Byte list into the array that the stream writes.
                                for (int i = 0; i < len; i++) {
                                    sendData[i] = allUpdateData.get(i);
                                }
                                DataSend.clearCatchStream(inputStream, dataRead);
                                outputStream.write(sendData);
                                LogFileUtils.i(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-发送数据:" + Arrays.toString(sendData));

                                timeout = true;
                                count = 0;
                                while (count < TIME_OUT) {    //循环读取是否有数据返回
                                    if (inputStream.available() > 0) {
                                        timeout = false;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    count++;
                                }
                                // The reply overwrites dataRead in place, and the next pass parses
                                // it.
                                if (!timeout) {
                                    inputStream.read(dataRead);
                                } else {
                                    // No reply to a chunk within about 5 seconds ends the loop
                                    // with result 3.
                                    sendUpdateDataResult = 3;   // 等待应答超时
                                    break;
                                }
                            } else if (typeCode == 1) {   // 数据发送成功且发送完成
                                // Same chunk building as above, but with mode 1 because the reply
                                // showed the package is covered.
                                List<Byte> allUpdateData = DataGenerator.generateSendInstructionWithCrc(dataRead, 1, data, length);
                                int len = allUpdateData.size();
                                byte[] sendData = new byte[len];
                                for (int i = 0; i < len; i++) {
                                    sendData[i] = allUpdateData.get(i);
                                }
                                DataSend.clearCatchStream(inputStream, dataRead);
                                outputStream.write(sendData);

                                timeout = true;
                                count = 0;
                                while (count < TIME_OUT) {    //循环读取是否有数据返回
                                    if (inputStream.available() > 0) {
                                        timeout = false;
                                        break;
                                    }
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    count++;
                                }
                                if (!timeout) {
                                    inputStream.read(dataRead);
                                    LogFileUtils.i(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-接受打印机数据:" + Arrays.toString(dataRead));
                                    // A completion-success reply is acknowledged with the confirm
                                    // instruction, and the result becomes 1.
                                    if (DataCheck.isContainData(dataRead, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                        DataSend.clearCatchStream(inputStream, dataRead);
                                        outputStream.write(DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                        sendUpdateDataResult = 1;    // 发送数据成功
                                    } else if (DataCheck.isContainData(dataRead, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                        // A completion-failure reply gives result 4, which is
                                        // reported to the caller as code 6.
                                        sendUpdateDataResult = 4;    // 发送升级数据完成校验失败
                                        break;
                                    }
                                } else {
                                    sendUpdateDataResult = 3;   // 等待应答超时
                                    break;
                                }
                            } else {    // 打印机应答校验失败
                                // A reply that fails the layout or CRC check in
                                // updateFirmwareRequestProcessingWithCrc returns -1 and ends the
                                // upgrade.
                                sendUpdateDataResult = 3;   // 发送数据失败
                                break;
                            }
                            // A reply after the last chunk that matches neither completion pattern
                            // leaves the result at 0, so the loop parses that reply again.
                            if (sendUpdateDataResult == 1 || sendUpdateDataResult == 3
                                    || sendUpdateDataResult == 4) {
                                break;
                            }
                        }
                        // Success is the only outcome that calls onUpgradeSuccess.
                        if (sendUpdateDataResult == 1) {
                            HeartBeatConstant.getInstance().setBeat(true);
                            upDateDeviceSoftWareCallback.onUpgradeSuccess();
                        } else if (sendUpdateDataResult == 2){
                            HeartBeatConstant.getInstance().setBeat(true);
                        }else {
                            // Results 3 and 4 are both reported as code 6.
                            LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯异常是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                            HeartBeatConstant.getInstance().setBeat(true);
                            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);    // 其他异常
                        }
                    } else {
                        // Timed out waiting for the printer's answer to the CRC instruction.
                        LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-未接受到打印机数据是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                        HeartBeatConstant.getInstance().setBeat(true);
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                    }
                } else {
                    // The first reply was not a CRC request.
                    LogFileUtils.e(TAG, "SDK-功能测试-升级测试-打印机crc校验失败是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                    upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            } else {
                // Nothing arrived within about 5 seconds after the CRC check passed.
                LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-未接受到打印机超时退出数据是否心跳：" + HeartBeatConstant.getInstance().isBeat());
                HeartBeatConstant.getInstance().setBeat(true);
                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            }

        } catch (IOException e) {
            // An IOException from available, read or write at any stage also ends the upgrade with
            // code 6.
            LogFileUtils.e(TAG, "SDK-功能测试-升级测试-发送升级数据通讯-异常退出是否心跳：" + HeartBeatConstant.getInstance().isBeat());
            HeartBeatConstant.getInstance().setBeat(true);
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
        }

    }

    //type 0:未发送完成，1：已发送完成，-1：应答校验失败
    private int updateFirmwareRequestProcessingWithCrc(byte[] data, int length, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Bytes 2 to 6 of the reply are the input for its CRC, and bytes 7 to 10 must equal the
        // first four bytes of the result.
        byte[] sendDataCrc = new byte[5];
        sendDataCrc[0] = data[2];
        sendDataCrc[1] = data[3];
        sendDataCrc[2] = data[4];
        sendDataCrc[3] = data[5];
        sendDataCrc[4] = data[6];
        byte[] crcCode = DataGenerator.generateCyclicRedundancyCheckInstruction(sendDataCrc);
        // Any difference in the fixed bytes at indexes 0, 1, 2, 11 and 12, or in the CRC, returns
        // -1.
        if (data[0] != (byte) 0x55 ||
                data[1] != (byte) 0x55 ||
                data[2] != (byte) 0x9A ||
                data[11] != (byte) 0xAA ||
                data[12] != (byte) 0xAA ||
                !(data[7] == crcCode[0]
                        && data[8] == crcCode[1]
                        && data[9] == crcCode[2]
                        && data[10] == crcCode[3])) {
            return -1;
        }
        // The frame count is read big-endian from bytes 3 and 4. Example: 0x01 and 0x02 give 258
        // frames, or 51600 bytes at 200 per frame. The largest count, 65535 frames, gives 13107000
        // bytes, which fits in an int.
        int numberOfFramesPrinted = ByteUtil.byte2int(data[3]) * 256 + ByteUtil.byte2int(data[4]);
        int printLength = (numberOfFramesPrinted) * 200;
        double current = printLength;
        double total = length;
        String updateProgress = new DecimalFormat("#.00").format(current / total);
        // The cast truncates: 51600 of a 100000-byte package gives 0.516, reported as "51".
        int updateProgressInt = (int)((current / total) * 100);
        //接受到回复成功，发送下一个包
        if (mLastUpgradeProgress != updateProgressInt) {
            mLastUpgradeProgress = updateProgressInt;
            upDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(updateProgressInt));
        }
        // Example: a 1000-byte package and 5 frames give 1000 >= 1000, so 1 is returned and the
        // caller sends the final chunk.
        if (printLength >= total) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the shared flag; the running upgrade stops at its next loop pass and reports
        // no abnormal code.
        isCancelUpdate = true;
    }

}
