/*
 * Applies printer settings and runs a firmware upgrade handshake over a caller-supplied pair of
 * WiFi streams, using DataSendWiFi to send instructions and DataGeneratorWifi and DataCheckWiFi to
 * build and match byte patterns. The supported setting methods first query whether the printer is
 * busy and pass back -3 or -1 from that query unchanged. They then clamp or reject the argument
 * before sending, returning 0 on success, -1 on a failed send and -2 for unsupported or
 * out-of-range requests. UpgradeThread.run drives the upgrade sequence: load the firmware file,
 * send a start instruction, match the caller's CRC, then loop sending data chunks chosen by each
 * printer reply until success, failure, silence or cancellation. The static isCancelUpdate flag is
 * the only link between cancelUpdateFirmwareRequest and that running loop.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.data.DataGeneratorWifi;
import com.melbebex.www.jcprintersdk.data.DataSendWiFi;
import com.melbebex.www.jcprintersdk.data.InstructionSetWiFi;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.FirmwareFileParsingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Holds no connection of its own; every method works on the caller's stream pair, and the upgrade
 * code reads replies straight from that input stream.
 */
public class B21WiFiPrinterInfoSetter implements PrinterInfoSetter {
    private static final int MIN_LABEL_TYPE = 1;
    private static final int MAX_LABEL_TYPE = 5;
    /**
     * Label type 4 lies inside the 1..5 range yet is rejected with -2 by setLabelType before any
     * instruction is sent.
     */
    private static final int NO_SUPPORT_LABEL_TYPE = 4;//机型不支持的纸张
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    private static final int MAX_PRINT_DENSITY_LEVEL = 5;
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    /**
     * Shutdown time levels are clamped to 1..4, so an input of 9 is sent as 4 and an input of 0 is
     * sent as 1.
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;//最长定时关机

    /**
     * Holds the last integer percentage passed to onUpgradeProgress, so repeated replies at the
     * same percentage trigger no further callback; it starts at 0 and is not reset when a new
     * upgrade begins.
     */
    private int mLastUpgradeProgress;//固件升级进度
    //消息超时时间
    private static final int TIME_OUT = 100;
    /**
     * Static, so it is shared by every instance; setUpdateFirmwareRequestSync clears it at the
     * start of each upgrade, which wipes out a cancel made before that point.
     */
    private static boolean isCancelUpdate;//是否取消升级


    @Override
    public int setPrinterDensity(String printerAddress, int selectedLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // A result of -3 or -1 from the busy query aborts with that same code; any other value
        // lets the setting go ahead.
        int responseStatus = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (responseStatus == -3) {
            return -3;
        }
        if (responseStatus == -1) {
            return -1;
        }
        // Out-of-range densities are clamped rather than rejected: 8 becomes 5 and -2 becomes 1.
        if (selectedLevel > MAX_PRINT_DENSITY_LEVEL) {
            selectedLevel = MAX_PRINT_DENSITY_LEVEL;
        }
        if (selectedLevel < MIN_PRINT_DENSITY_LEVEL) {
            selectedLevel = 1;
        }

        // The send reports only success or failure, which this method maps to 0 or -1.
        boolean sendInstructionResult = DataSendWiFi.printerDensitySetterInstructionSend(selectedLevel, outputStream, inputStream, callback, false);
        if (!sendInstructionResult) {
            return -1;
        }
        return 0;
    }

    @Override
    public int setLabelType(int paperType, String printerAddress, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Checked before the busy query, so this unsupported type costs no round trip with the
        // printer.
        if (paperType == NO_SUPPORT_LABEL_TYPE) {
            return -2;
        }
        int responseStatus = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (responseStatus == -3) {
            return -3;
        }
        if (responseStatus == -1) {
            return -1;
        }
        // Unlike density and shutdown time, label types outside 1..5 are refused with -2 instead
        // of clamped; this check runs after the busy query, so a type of 6 still causes one query
        // before -2 is returned.
        if (paperType > MAX_LABEL_TYPE) {
            return -2;
        }
        if (paperType < MIN_LABEL_TYPE) {
            return -2;
        }
        boolean sendInstructionResult = DataSendWiFi.printerLabelSetterInstructionSend(paperType, outputStream, inputStream, callback, false);
        if (!sendInstructionResult) {
            return -1;
        }
        return 0;
    }

    @Override
    public int setPositioningCalibration(int paperType, String printerAddress, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int responseStatus = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (responseStatus == -3) {
            return -3;
        }
        if (responseStatus == -1) {
            return -1;
        }
        // paperType is sent without any range check, and this send takes no callback, unlike the
        // other setters.
        boolean sendInstructionResult = DataSendWiFi.printerLabelPositioningCalibrationSetterInstructionSend(paperType, outputStream, inputStream);
        if (!sendInstructionResult) {
            return -1;
        }
        return 0;
    }

    @Override
    public int setPrinterAutoShutDownTime(String printerAddress, int selectedTime, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int responseStatus = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (responseStatus == -3) {
            return -3;
        }
        if (responseStatus == -1) {
            return -1;
        }
        // Same clamp-then-send pattern as setPrinterDensity, using the shutdown range instead of
        // the density range.
        if (selectedTime > MAX_AUTO_SHUT_DOWN_TIME_LEVEL) {
            selectedTime = MAX_AUTO_SHUT_DOWN_TIME_LEVEL;
        }
        if (selectedTime < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            selectedTime = 1;
        }
        boolean sendInstructionResult = DataSendWiFi.printerAutoShutDownTimeSetterInstructionSend(selectedTime, outputStream, inputStream, callback, false);
        if (!sendInstructionResult) {
            return -1;
        }
        return 0;
    }

    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Reset carries no argument, so after the busy query it goes straight to the reset
        // instruction.
        int responseStatus = DataSendWiFi.queryPrinterIsBusyInstructionSend(outputStream, inputStream, callback, false);
        if (responseStatus == -3) {
            return -3;
        }
        if (responseStatus == -1) {
            return -1;
        }
        boolean sendInstructionResult = DataSendWiFi.printerResetSetterInstructionSend(outputStream, inputStream, callback, false);
        if (!sendInstructionResult) {
            return -1;
        }
        return 0;
    }

    /**
     * Language, print mode, WiFi provisioning over Bluetooth and speed are all refused with -2
     * without touching the streams.
     */
    @Override
    public int setPrinterLanguage(String printerAddress, int language, OutputStream outputStream, InputStream inputStream, Callback callback) {
        //不支持该项指令
        return -2;
    }

    @Override
    public int setPrintMode(String printerAddress, int printModel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        //B21不支持打印模式设置
        return -2;
    }

    @Override
    public int setBluetoothDistributionNetwork(String wifiName, String wifiPwd, String encryptionMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        //B21不支持蓝牙配网
        return -2;
    }

    @Override
    public int setPrinterSpeed(String printerAddress, int speed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        //不支持该项指令
        return -2;
    }

    /**
     * 固件升级
     *
     * @param updateDeviceSoftWareVersion 打印机型号
     * @param path                        固件路径
     * @param checkValue                  crc校验码
     */
    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String path, byte[] macAddr, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        //wifi不支持升级固件指令，直接返回异常
        upDateDeviceSoftWareCallback.onUpdateAbnormal(2);
        // Reports abnormal code 2 and sets the heartbeat flag at once; the path, MAC, checksum and
        // stream arguments are not read.
        HeartBeatConstant.getInstance().setBeat(true);

    }

    /**
     * Carries the upgrade arguments onto a separate thread, where the blocking sequence runs; it
     * sleeps and waits on the input stream for up to about five seconds per reply.
     */
    class UpgradeThread extends Thread {
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;
        private final String mUpdateDeviceSoftWareVersion;
        private final String mPath;
        private final String mCheckValue;

        UpgradeThread(String updateDeviceSoftWareVersion, String path, String checkValue,
                      OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            mPath = path;
            mCheckValue = checkValue;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // The thread is built without a Runnable, so Thread.run does nothing here and the
            // upgrade sequence is the only work done.
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mPath, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    /**
     * 升级固件请求（子线程执行，不进行线程合法校验）
     *
     * @param updateDeviceSoftWareVersion 打印机型号
     * @param path                        固件路径
     * @param checkValue                  crc校验码
     */
    private void setUpdateFirmwareRequestSync(String updateDeviceSoftWareVersion, String path, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Resetting the shared cancel flag first lets a new upgrade run after an earlier one was
        // cancelled.
        isCancelUpdate = false;
        //通过文件路径读取升级固件字节
        byte[] mReadFirmwareData = FirmwareFileParsingUtil.FileParsing(path);
        // A null result from the file parser ends the upgrade with code 1 before anything is
        // written to the printer.
        if (mReadFirmwareData == null) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(1);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        //升级固件指令
        byte[] updateFirmwareInstruction = DataGeneratorWifi.generateUpdateFirmwareInstruction(updateDeviceSoftWareVersion);
        // A null start instruction for the given model ends with code 2, again before any write.
        if (updateFirmwareInstruction == null) {
            //因为设备和控制器异常导致开启任务失败
            upDateDeviceSoftWareCallback.onUpdateAbnormal(2);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // The firmware bytes and the start instruction are both non-null from here on.
        setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, mReadFirmwareData, updateFirmwareInstruction);
    }

    /**
     * 发送固件升级请求（子线程执行，有循环冗余校验）
     *
     * @param checkValue              crc校验码
     * @param outputStream            输出流
     * @param inputStream             输入流
     * @param upDateDeviceSoftWareCallback 回调
     * @param mReadFirmwareData       升级固件字节
     * @param updateFirmwareInstruction 升级固件指令
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] mReadFirmwareData, byte[] updateFirmwareInstruction) {
        // Checks the shared cancel flag once before the start instruction goes out; on a pending
        // cancel it reports code 7.
        if (isCancelUpdate) {
            //已取消升级
            upDateDeviceSoftWareCallback.onUpdateAbnormal(7);
            HeartBeatConstant.getInstance().setBeat(true);
        }

        //开启升级指令回执
        byte[] receiveInstructionBytes = DataSendWiFi.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstruction, outputStream, inputStream);
        // The reply to the start instruction picks one of four outcomes by pattern match: the
        // check pattern built with 0 continues into the data transfer, the one built with 1 and
        // the busy pattern both report code 5, and anything else reports code 4; the first
        // matching test wins when a reply holds several patterns.
        if (DataCheckWiFi.isContainData(receiveInstructionBytes, DataGeneratorWifi.generateUpdateFirmwareInstructionCheck(0))) {
            //kc开启升级
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, mReadFirmwareData, receiveInstructionBytes);
        } else if (DataCheckWiFi.isContainData(receiveInstructionBytes, DataGeneratorWifi.generateUpdateFirmwareInstructionCheck(1))) {
            //通知正在升级
            upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
        } else if (DataCheckWiFi.isContainData(receiveInstructionBytes, InstructionSetWiFi.getInstance().getPrinterIsBusy())) {
            //打印机在忙，（使用中/充电中）无法升级
            upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            //其他该功能异常
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 开始发送升级固件信息（子线程执行，有循环冗余校验）
     *
     * @param checkValue              crc校验码
     * @param outputStream            输出流
     * @param inputStream             输入流
     * @param upDateDeviceSoftWareCallback 回调
     * @param mReadFirmwareData       升级固件字节
     * @param receiveInstructionBytes 回执
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] mReadFirmwareData, byte[] receiveInstructionBytes) {
        boolean isNoResponse;
        // The loop below ends on 1, 3 or 4, and on 2 through the cancel break; 0 keeps it running.
        int result;//0:继续发送 1:升级成功 2:取消升级 3:无回执或数据异常 4:升级失败

        // This length is the end point for both the progress ratio and the completion test in
        // updateFirmwareRequestProcessingWithCrc.
        int firmwareTotalLength = mReadFirmwareData.length;
        //crc校验
        String crc = DataGeneratorWifi.generateCyclicRedundancyCheckValue(mReadFirmwareData);
        //传入的固件CRC校验和生成的CRC校验不匹配
        if (!checkValue.equalsIgnoreCase(crc)) {
            // checkValue must be non-null, since equalsIgnoreCase is called on it; case is
            // ignored, so upper- and lower-case forms of the same value match, and a mismatch ends
            // with code 9 before any further read.
            upDateDeviceSoftWareCallback.onUpdateAbnormal(9);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        // Pattern that the printer's next reply must contain before the caller's checksum is sent.
        byte[] cyclicRedundancyCheckInstructionSucceedStatus//CRC校验成功
                = DataGeneratorWifi.generateCyclicRedundancyCheck(InstructionSetWiFi.getInstance().requestCrc());
        // Any IOException from the reads or writes inside this block ends the upgrade with code 4.
        try {
            //清除缓存
            DataSendWiFi.clearCatchStream(inputStream, receiveInstructionBytes);
            //回执判断是否超时，超时次数计数，TIME_OUT 次超时后操作失败
            isNoResponse = true;
            // Polls up to TIME_OUT times with 50 ms sleeps; an interrupt is only printed and
            // polling carries on, so interrupting the thread does not shorten the wait.
            for (int i = 0; i < TIME_OUT; i++) {
                if (inputStream.available() > 0) {
                    isNoResponse = false;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // One read fills at most receiveInstructionBytes.length bytes from what has arrived,
            // so the length of the array returned for the start reply bounds every later reply.
            if (!isNoResponse) {
                //接收成功后，读取流里面所有字节
                inputStream.read(receiveInstructionBytes);
                // Once the CRC-request pattern matches, the caller's checkValue is sent as a
                // checksum instruction, and the printer's answer becomes the first reply handed to
                // the chunk loop.
                if (DataCheckWiFi.isContainData(receiveInstructionBytes, cyclicRedundancyCheckInstructionSucceedStatus)) {//首包校验成功向打印机发送开启升级和传入的固件CRC完全一致的校验
                    //清除缓存
                    DataSendWiFi.clearCatchStream(inputStream, receiveInstructionBytes);
                    //发送校验
                    outputStream.write(DataGeneratorWifi.generateCyclicRedundancyCheckSendInstruction(checkValue));
                    //清除缓存
                    DataSendWiFi.clearCatchStream(inputStream, receiveInstructionBytes);
                    //回执判断是否超时，超时次数计数，TIME_OUT 次超时后操作失败
                    isNoResponse = true;
                    for (int i = 0; i < TIME_OUT; i++) {
                        if (inputStream.available() > 0) {
                            isNoResponse = false;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!isNoResponse) {
                        //接收成功后，读取流里面所有字节
                        inputStream.read(receiveInstructionBytes);
                        // Starts the transfer with result 0; each pass checks cancellation, then
                        // parses the latest reply to decide whether to send a regular chunk or the
                        // final one.
                        result = 0;
                        do {
                            if (isCancelUpdate) {
                                result = 2;
                                break;
                            }
                            //发送升级固件过程中的指令并对相应的数据处理
                            int processingResult = updateFirmwareRequestProcessingWithCrc(receiveInstructionBytes, firmwareTotalLength, upDateDeviceSoftWareCallback);
                            // 0 from the parser means more data is due, 1 means the reported
                            // position has reached the end, and -1 or any other value ends the
                            // loop with result 3.
                            switch (processingResult) {
                                case 0: {
                                    //升级固件指令
                                    List<Byte> updateFirmwareDataInfoList = DataGeneratorWifi.generateSendInstructionWithCrc(receiveInstructionBytes, 0, mReadFirmwareData, firmwareTotalLength);
                                    int length = updateFirmwareDataInfoList.size();
                                    byte[] updateFirmwareDataInfoBytes = new byte[length];
                                    for (int i = 0; i < length; i++) {
                                        updateFirmwareDataInfoBytes[i] = updateFirmwareDataInfoList.get(i);
                                    }
                                    //清除缓存
                                    DataSendWiFi.clearCatchStream(inputStream, receiveInstructionBytes);

                                    outputStream.write(updateFirmwareDataInfoBytes);
                                    //回执判断是否超时，超时次数计数，TIME_OUT 次超时后操作失败
                                    boolean isNoActionData = true;
                                    for (int i = 0; i < TIME_OUT; i++) {
                                        if (inputStream.available() > 0) {
                                            isNoActionData = false;
                                            break;
                                        }
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // With a reply, result stays 0 and the next pass parses it;
                                    // with none after about five seconds, result 3 ends the loop
                                    // and code 4 is reported.
                                    if (!isNoActionData) {
                                        //接收成功后，读取流里面所有字节
                                        inputStream.read(receiveInstructionBytes);
                                    } else {
                                        //打印机无回执，终止升级
                                        result = 3;
                                    }
                                    break;
                                }
                                case 1: {
                                    // Same build-and-send as case 0 but with 1, reached once the
                                    // printer's reported position is at or past the firmware
                                    // length.
                                    List<Byte> updateFirmwareDataInfoList = DataGeneratorWifi.generateSendInstructionWithCrc(receiveInstructionBytes, 1, mReadFirmwareData, firmwareTotalLength);
                                    int length = updateFirmwareDataInfoList.size();
                                    byte[] updateFirmwareDataInfoBytes = new byte[length];
                                    for (int i = 0; i < length; i++) {
                                        updateFirmwareDataInfoBytes[i] = updateFirmwareDataInfoList.get(i);
                                    }
                                    //清除缓存
                                    DataSendWiFi.clearCatchStream(inputStream, receiveInstructionBytes);
                                    outputStream.write(updateFirmwareDataInfoBytes);
                                    //回执判断是否超时，超时次数计数，TIME_OUT 次超时后操作失败
                                    boolean isNoActionData = true;
                                    for (int i = 0; i < TIME_OUT; i++) {
                                        if (inputStream.available() > 0) {
                                            isNoActionData = false;
                                            break;
                                        }
                                        try {
                                            Thread.sleep(50);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (!isNoActionData) {
                                        //接收成功后，读取流里面所有字节
                                        inputStream.read(receiveInstructionBytes);
                                        //判断升级固件过程中的指令返回值操作结果
                                        // 校验成功开始升级
                                        boolean b = DataCheckWiFi.isContainData(receiveInstructionBytes, DataGeneratorWifi.generateCyclicRedundancyCheck(InstructionSetWiFi.getInstance().updateDataSendCompleteSuccessCrc()));
                                        // On the success pattern the code writes the
                                        // receive-confirm instruction and sets result 1 without
                                        // waiting for a further reply.
                                        if (b) {
                                            //清除缓存
                                            DataSendWiFi.clearCatchStream(inputStream, receiveInstructionBytes);
                                            //发送接收成功
                                            outputStream.write(DataGeneratorWifi.generateCyclicRedundancyCheck(InstructionSetWiFi.getInstance().confirmReceiveDataSuccessCrc()));
                                            //该条指令后，需根据综合返回结果确定是否升级成功
                                            result = 1;
                                        } else {
                                            // The fail pattern sets 4; a reply matching neither
                                            // keeps result at 0, so the next pass parses that
                                            // reply as a chunk request.
                                            result = DataCheckWiFi.isContainData(receiveInstructionBytes, DataGeneratorWifi.generateCyclicRedundancyCheck(InstructionSetWiFi.getInstance().updateDataSendCompleteFailCrc())) ? 4 : result;
                                        }
                                    } else {
                                        //打印机无回执，终止升级
                                        result = 3;
                                    }
                                    break;
                                }
                                case -1: {
                                    //回执校验位错误，终止升级
                                    result = 3;
                                    break;
                                }
                                default: {
                                    result = 3;
                                }
                            }
                        } while (result != 1 && result != 3 && result != 4);

                        // Maps the loop's end state to the callback: 1 calls onUpgradeSuccess, 2
                        // reports 7, 3 reports 4, and 4 or any other value reports 5; every branch
                        // also sets the heartbeat flag.
                        switch (result) {
                            case 1:
                                //固件升级成功
                                upDateDeviceSoftWareCallback.onUpgradeSuccess();
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            case 2:
                                //已取消升级
                                upDateDeviceSoftWareCallback.onUpdateAbnormal(7);
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            case 3:
                                //其他该功能异常
                                upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            case 4:
                                //升级失败
                                upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
                                HeartBeatConstant.getInstance().setBeat(true);
                                break;
                            default:
                                //升级失败
                                upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
                                HeartBeatConstant.getInstance().setBeat(true);
                        }
                    } else {
                        //其他该功能异常
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                        HeartBeatConstant.getInstance().setBeat(true);
                    }
                } else {
                    //回执校验位错误
                    upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            } else {
                //打印机无回执
                upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } catch (IOException e) {
            // Same outcome as a missing reply: code 4 plus the heartbeat flag.
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 固件升级过程中指令的数据处理(相关指令进行了循环冗余校验)
     *
     * @param receiveInstructionBytes 回执
     * @param firmwareTotalLength     总字节长度
     * @param upDateDeviceSoftWareCallback 回调
     * @return 0:: 升级未完成 继续升级 1:: 升级完成 <0:: 升级异常
     */
    private int updateFirmwareRequestProcessingWithCrc(byte[] receiveInstructionBytes, int firmwareTotalLength, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        //升级指令的 crc校验
        byte[] tailNumberInstruction = DataGeneratorWifi.generateCyclicRedundancyCheckInstruction(new byte[]{receiveInstructionBytes[2], receiveInstructionBytes[3], receiveInstructionBytes[4], receiveInstructionBytes[5], receiveInstructionBytes[6]});
        // The reply must be at least 13 bytes long, since indexes 0 to 12 are read; it is accepted
        // only with the fixed marker bytes at 0, 1, 2, 11 and 12 and with bytes 7 to 10 equal to
        // the first four bytes of the checksum instruction built from bytes 2 to 6.
        if (receiveInstructionBytes[0] == 'W' && receiveInstructionBytes[1] == 'F' && receiveInstructionBytes[2] == (byte) 0x9a &&
                receiveInstructionBytes[11] == (byte) 0xaa && receiveInstructionBytes[12] == (byte) 0xaa &&
                receiveInstructionBytes[7] == tailNumberInstruction[0] && receiveInstructionBytes[8] == tailNumberInstruction[1] &&
                receiveInstructionBytes[9] == tailNumberInstruction[2] && receiveInstructionBytes[10] == tailNumberInstruction[3]) {
            // Combines bytes 3 and 4 as high and low parts and scales by 200; with 0x01 and 0x02
            // that is (1 × 256 + 2) × 200 = 51600.
            int mStartPosition = ByteUtil.byte2int(receiveInstructionBytes[3]) * 256 + ByteUtil.byte2int(receiveInstructionBytes[4]);
            mStartPosition *= 200;
            // Example: 51600 against a 103200-byte firmware gives a ratio of 0.5 and progress 50;
            // with a zero firmware length the double division gives Infinity or NaN instead of
            // throwing.
            double mUpgradeProgressRatio = (double) mStartPosition / firmwareTotalLength;
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            String numberFormat = decimalFormat.format(mUpgradeProgressRatio);
            // The cast truncates, so a ratio of 0.999 reports 99; 100 appears only once the
            // position reaches the firmware length.
            int mUpgradeProgress = (int) (mUpgradeProgressRatio * 100);
            if (mLastUpgradeProgress != mUpgradeProgress) {
                mLastUpgradeProgress = mUpgradeProgress;
                upDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(mUpgradeProgress));
            }
            // A position below the length asks for another regular chunk; equal or beyond selects
            // the final-chunk branch in the caller.
            if (mStartPosition < firmwareTotalLength) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the shared flag; the running loop sees it at the start of its next pass, so a
        // chunk already waiting for its reply still finishes that wait first.
        isCancelUpdate = true;
        HeartBeatConstant.getInstance().setBeat(true);
    }
}
