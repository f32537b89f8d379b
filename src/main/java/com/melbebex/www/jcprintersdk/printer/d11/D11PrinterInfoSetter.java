/*
 * Applies D11 printer settings and runs firmware upgrades over a pair of printer streams. Each
 * setter clamps or filters its input and passes one value to a DataSend routine, returning that
 * routine's result, while features D11 does not support answer -2 without touching the streams. A
 * firmware upgrade runs on a new UpgradeThread, which checks the inputs, sends the upgrade request
 * and then picks CRC or BBC framing by hardware version. It then loops: parse the printer's reply
 * frame for the next block position, report progress, send that block, and wait up to about five
 * seconds for the next reply. The static cancel flag and the per-instance last-progress value are
 * shared by all these steps, and each outcome of an upgrade ends by setting the HeartBeatConstant
 * beat flag to true.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * D11 打印机用户自定义的参数
 */
public class D11PrinterInfoSetter implements PrinterInfoSetter {

    private static final String TAG = D11PrinterInfoSetter.class.getSimpleName();

    /**
     * Number of polls when waiting for a reply; each poll sleeps 50 ms, so one wait lasts about
     * 100 × 50 ms = 5 seconds before it counts as a timeout.
     */
    private static final int TIME_OUT = 100;

    /**
     * Lower density bound used when the hardware version parses below 3.0; together with
     * MAX_PRINT_DENSITY_LEVEL it gives the range 1..3.
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;

    /***
     * 打印速度取值
     */

    private static final int MIN_PRINT_SPEED_LEVEL = 1;

    /**
     * setPrinterSpeed clamps every request into 1..3 with this and MIN_PRINT_SPEED_LEVEL.
     */
    private static final int MAX_PRINT_SPEED_LEVEL = 3;

    /**
     * Lower density bound for hardware version 3.0 and above; it has the same value as
     * MIN_PRINT_DENSITY_LEVEL, so both branches clamp into 1..3.
     */
    private static final int RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL = 1;
    private static final int MAX_PRINT_DENSITY_LEVEL = 3;

    /**
     * 打印纸类型取值
     */

    private static final int MIN_LABEL_TYPE = 1;

    /**
     * setLabelType accepts only the two end values 1 and 5; values between them are refused rather
     * than clamped.
     */
    private static final int MAX_LABEL_TYPE = 5;

    /**
     * 自动关机时间等级取值范围
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
    /**
     * setPrinterAutoShutDownTime clamps every level into 1..4 with these two bounds.
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;

    /**
     * Static, so a cancel from any instance is seen by every running upgrade; it is read before
     * each request is sent and at the top of each send-loop pass, and cleared when a new upgrade
     * thread starts its work.
     */
    private static boolean isCancelUpdate = false;

    /**
     * 设置打印机打印浓度级别
     *
     * @param hardWareVersion 硬件版本号
     * @param printDensity    待设置打印机浓度
     * @param outputStream    打印机输出流
     * @param inputStream     打印机输入流
     * @param callback        回调接口
     * @return 函数执行结果
     */
    public int setPrinterDensity(String hardWareVersion, int printDensity, OutputStream outputStream, InputStream inputStream, Callback callback) {
        int printDensityTemp;
        // Clamps from above first, then from below: 7 becomes 3, 0 or a negative value becomes 1,
        // and 1..3 pass through unchanged.
        if (printDensity > MAX_PRINT_DENSITY_LEVEL) {
            printDensity = MAX_PRINT_DENSITY_LEVEL;
        }
        // The hardware version must parse as a decimal number, otherwise parseDouble throws before
        // anything is sent; 3.0 or above selects the RFID lower bound.
        if (Double.parseDouble(hardWareVersion) >= 3.0) {
            printDensityTemp = printDensity < RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL ? RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL : printDensity;
        } else {
            printDensityTemp = printDensity < MIN_PRINT_DENSITY_LEVEL ? MIN_PRINT_DENSITY_LEVEL : printDensity;
        }
        // Sends the clamped level and returns DataSend's result unchanged to the caller.
        return DataSend.printerDensitySetterInstructionSend(printDensityTemp, outputStream, inputStream, callback, true);
    }

    /**
     * 设置打印速度
     *
     * @param printSpeed   待设置的打印速度
     * @param outputStream 热敏打印机输出流
     * @param inputStream  热敏打印机输入流
     * @param callback     回调接口
     * @return 函数执行结果
     */
    public int setPrinterSpeed(String hardWareVersion, int printSpeed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Same clamp pattern as density: 9 becomes 3 and -1 becomes 1; hardWareVersion is not
        // consulted for speed.
        if (printSpeed > MAX_PRINT_SPEED_LEVEL) {
            printSpeed = MAX_PRINT_SPEED_LEVEL;
        }

        int printSpeedTemp = printSpeed < MIN_PRINT_SPEED_LEVEL ? MIN_PRINT_SPEED_LEVEL : printSpeed;
        return DataSend.printerSpeedSetterInstructionSend(printSpeedTemp, outputStream, inputStream, callback, true);
    }

    /**
     * 设置打印机支持的打印纸类型
     *
     * @param labelType      打印纸的类型
     * @param hardWareVersion 硬件版本号
     * @param outputStream   打印机输出流
     * @param inputStream    打印机输入流
     * @param callback       回调接口
     * @return 函数执行结果，不支持的类型返回-2
     */
    @Override
    public int setLabelType(int labelType, String hardWareVersion, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Only types 1 and 5 are sent; 2, 3, 4 or any other value returns -2 at once without
        // writing to the printer.
        if (labelType == MIN_LABEL_TYPE || labelType == MAX_LABEL_TYPE) {
            return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream, callback, true);
        } else {
            return -2;
        }
    }

    /**
     * 设置自动关机时间
     *
     * @param autoShutDownTimeLevel 自动关机等级
     * @param outputStream          打印机输出流
     * @param inputStream           打印机输入流
     * @param callback              回调接口
     * @return 函数执行结果
     */
    public int setPrinterAutoShutDownTime(String hardWareVersion, int autoShutDownTimeLevel, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Clamp into 1..4: a level of 6 becomes 4 and a level of 0 becomes 1 before it is sent.
        if (autoShutDownTimeLevel > MAX_AUTO_SHUT_DOWN_TIME_LEVEL) {
            autoShutDownTimeLevel = MAX_AUTO_SHUT_DOWN_TIME_LEVEL;
        }

        int autoShutDownTimeLevelTemp = autoShutDownTimeLevel < MIN_AUTO_SHUT_DOWN_TIME_LEVEL ? MIN_AUTO_SHUT_DOWN_TIME_LEVEL : autoShutDownTimeLevel;
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(autoShutDownTimeLevelTemp, outputStream, inputStream, callback, true);
    }

    /**
     * 重置打印机
     *
     * @param outputStream 打印机数据输出流
     * @param inputStream  打印机数据输入流
     * @param callback     用于打印机数据返回
     * @return 函数执行结果
     */
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Unlike the other setters here, this passes false as DataSend's final flag.
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream, callback, false);
    }

    /**
     * 设置打印机固件升级请求
     *
     * @param softWareVersion  当前打印机版本
     * @param hardWareVersion  当前打印机硬件版本
     * @param filePath         固件数据
     * @param crcCheckValue    软件校验和
     * @param outputStream     打印机输出流
     * @param inputStream      打印机数据输入流
     * @param callback         用于打印机数据返回
     */
    public void setUpdateFirmwareRequest(String softWareVersion, String hardWareVersion, byte[] filePath, String crcCheckValue, final OutputStream outputStream, final InputStream inputStream, final UpDateDeviceSoftWareCallback callback) {
        // Reset before the thread starts so progress for this upgrade counts from 0; a first reply
        // frame that works out to 0% therefore triggers no progress callback.
        mLastUpgradeProgress = 0;
        // Returns at once with no result code; every outcome reaches the caller only through the
        // callback, invoked on the new thread.
        new UpgradeThread(softWareVersion, hardWareVersion, filePath, crcCheckValue, outputStream, inputStream, callback).start();
    }

    /**
     * Inner, non-static class, so run() can call the outer instance's private upgrade methods and
     * shares its mLastUpgradeProgress field.
     */
    class UpgradeThread extends Thread {
        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String updateDeviceSoftWareVersion, String hardWareVersion, byte[] firmware, String mCheckValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            this.mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            this.mHardWareVersion = hardWareVersion;
            this.firmware = firmware;
            this.mCheckValue = mCheckValue;
            this.mOutputStream = outputStream;
            this.mInputStream = inputStream;
            this.mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // No Runnable was passed to this Thread, so Thread.run does nothing and the real work
            // is the synchronous call below.
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, firmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    /**
     * Last integer percentage passed to onUpgradeProgress; both frame parsers compare against it
     * so that each percentage is reported only once.
     */
    private int mLastUpgradeProgress;
    /**
     * Runs on the upgrade thread: validates the firmware, builds the request from the software
     * version, then hands off to the CRC or BBC exchange, each of which reports its own outcome.
     */
    private void setUpdateFirmwareRequestSync(String softWareVersion, String hardWareVersion, byte[] file, String crcCheckValue, final OutputStream outputStream, final InputStream inputStream, final UpDateDeviceSoftWareCallback callback) {
        // Cleared on entry, so a cancel issued after the thread was started but before it reaches
        // this line has no effect.
        isCancelUpdate = false;
        //固件数据为空
        if (file == null) {
            // A missing firmware array, a failed request build and, for the CRC path, a missing
            // CRC string all report code 4 before any byte is written.
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        //生成升级请求指令
        byte[] updateFirmwareInstruction = DataGenerator.generateUpdateFirmwareInstruction(softWareVersion);

        //生成升级指令失败
        if (updateFirmwareInstruction == null) {
            callback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        // Hardware 2.0 and above uses the CRC exchange and requires crcCheckValue; below 2.0 the
        // BBC exchange ignores it. A non-numeric version throws NumberFormatException on this
        // thread and no callback fires.
        if (Double.parseDouble(hardWareVersion) >= 2.0) {
            //硬件版本>=2.0 循环冗余校验CRC
            if (crcCheckValue == null || crcCheckValue.isEmpty()) {
                callback.onUpdateAbnormal(4);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(crcCheckValue, outputStream, inputStream, callback,
                    file, updateFirmwareInstruction);
        } else {
            //硬件版本<2.0 块校验字符BBC
            setUpdateFirmwareRequestWithBlockCheckCharacter(outputStream, inputStream, callback, file,
                    updateFirmwareInstruction);
        }
    }

    /**
     * 通过BBC校验码，设置打印机升级请求
     *
     * @param outputStream               data输出流
     * @param inputStream                data输入流
     * @param callback                   update results tips
     * @param file                       升级的固件bin文件
     * @param updateFirmwareInstruction  升级请求指令
     *
     */
    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, final UpDateDeviceSoftWareCallback callback, byte[] file, byte[] updateFirmwareInstruction) {
        // A cancel seen here stops before the request is sent; like every cancel it calls no
        // callback method and only sets the beat flag.
        if(isCancelUpdate){
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }

        //发送升级请求，获取打印机返回的确认数据
        byte[] sureUpdateDeviceSoftWareVersionInstructionResultCheckResult = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstruction, outputStream, inputStream);

        //蓝牙表示同意升级
        if (DataCheck.isContainData(sureUpdateDeviceSoftWareVersionInstructionResultCheckResult, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
            //发送升级包
            sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(outputStream, inputStream, callback, file, sureUpdateDeviceSoftWareVersionInstructionResultCheckResult);
        }

        //蓝牙表示当前已经是最新的固件，无需升级
        else if (DataCheck.isContainData(sureUpdateDeviceSoftWareVersionInstructionResultCheckResult, DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
            // Reached when the reply holds the check frame built with 1 rather than the one built
            // with 0; any reply matching neither gives 6 below.
            callback.onUpdateAbnormal(5);
            HeartBeatConstant.getInstance().setBeat(true);
        }

        //其他异常情况
        else {
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 发送升级固件
     *
     * @param mUpdateDeviceSoftWareOutputStream 数据流输出
     * @param mUpDateDeviceSoftWareInputStream  数据流输入
     * @param callback                          升级状态结果回调
     * @param file                              升级的固件文件数据
     * @param sureUpdateDeviceSoftWareVersionInstructionResult 打印机返回数据缓冲
     *
     */
    private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(OutputStream mUpdateDeviceSoftWareOutputStream, InputStream mUpDateDeviceSoftWareInputStream, final UpDateDeviceSoftWareCallback callback, byte[] file, byte[] sureUpdateDeviceSoftWareVersionInstructionResult) {
        // Block positions parsed from replies are compared with this length to decide whether more
        // blocks remain or the end frame is due.
        int mUpdateDeviceSoftWareSize = file.length;

        try {

            //先将之前的数据全部清除
            DataSend.clearCatchStream(mUpDateDeviceSoftWareInputStream, sureUpdateDeviceSoftWareVersionInstructionResult);

            // After the clear, waits for the printer's first block request with up to 100 checks
            // of available(), 50 ms apart; if none arrives the outer else reports 6.
            boolean isReceiveResult = false;
            int waitCount = 0;
            while (waitCount < TIME_OUT) {
                if (mUpDateDeviceSoftWareInputStream.available() > 0) {
                    isReceiveResult = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitCount = waitCount + 1;
            }

            if (isReceiveResult) {
                // One read fills the buffer from index 0; the parser below expects a whole reply
                // frame there, needing at least 10 bytes in the buffer.
                mUpDateDeviceSoftWareInputStream.read(sureUpdateDeviceSoftWareVersionInstructionResult);
                //0代表升级进行中 1代表升级成功 2代表中断升级 3代表超时或异常退出 4代表升级失败
                int updateDeviceSoftWareResultCode = 0;

                // Each pass parses the last reply, sends the block it asks for and reads the next
                // reply; the loop ends on cancel, a reply timeout, a final result or a frame that
                // fails to parse.
                while (true) {
                    if(isCancelUpdate){
                        updateDeviceSoftWareResultCode = 2;
                        break;
                    }

                    int processingResultCode = updateFirmwareRequestProcessingWithBBC(sureUpdateDeviceSoftWareVersionInstructionResult, mUpdateDeviceSoftWareSize, callback);

                    //正常升级中
                    if (processingResultCode == 0) {
                        // Mode 0 builds the frame for the block the reply asked for; the
                        // List<Byte> is unboxed into a byte array because OutputStream.write takes
                        // bytes.
                        List<Byte> updateDeviceSoftWareDateList = DataGenerator.generateSendInstructionWithBbc(sureUpdateDeviceSoftWareVersionInstructionResult, 0, file, mUpdateDeviceSoftWareSize);

                        int size = updateDeviceSoftWareDateList.size();

                        byte[] updateDateSoftWareDateInstruction = new byte[size];

                        for (int i = 0; i < size; i++) {
                            byte resultTemp = updateDeviceSoftWareDateList.get(i);

                            updateDateSoftWareDateInstruction[i] = resultTemp;
                        }

                        // Clearing before the write lets the following available() poll wait for
                        // the reply to this block rather than stale bytes from before.
                        DataSend.clearCatchStream(mUpDateDeviceSoftWareInputStream, sureUpdateDeviceSoftWareVersionInstructionResult);

                        mUpdateDeviceSoftWareOutputStream.write(updateDateSoftWareDateInstruction);

                        boolean isReceiveData = false;
                        int dataWaitCount = 0;
                        while (dataWaitCount < TIME_OUT) {
                            if (mUpDateDeviceSoftWareInputStream.available() > 0) {
                                isReceiveData = true;
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            dataWaitCount = dataWaitCount + 1;
                        }
                        // A reply starts the next pass; no reply within about 5 s breaks with the
                        // code still 0, which the switch's default branch reports as 6.
                        if (isReceiveData) {
                            //读取打印机返回的数据
                            mUpDateDeviceSoftWareInputStream.read(sureUpdateDeviceSoftWareVersionInstructionResult);

                            continue;
                        } else
                            break;

                    }

                    //升级数据发送完毕
                    else if (processingResultCode == 1) {
                        // Mode 1 is used once the requested position has reached the firmware
                        // length, producing the frame that ends the data transfer.
                        List<Byte> updateDeviceSoftWareDateList = DataGenerator.generateSendInstructionWithBbc(sureUpdateDeviceSoftWareVersionInstructionResult, 1, file, mUpdateDeviceSoftWareSize);
                        int size = updateDeviceSoftWareDateList.size();
                        byte[] updateDateSoftWareDateInstruction = new byte[size];

                        for (int i = 0; i < size; i++) {
                            byte resultTemp = updateDeviceSoftWareDateList.get(i);
                            updateDateSoftWareDateInstruction[i] = resultTemp;
                        }

                        DataSend.clearCatchStream(mUpDateDeviceSoftWareInputStream, sureUpdateDeviceSoftWareVersionInstructionResult);

                        mUpdateDeviceSoftWareOutputStream.write(updateDateSoftWareDateInstruction);

                        boolean isReceiveData = false;
                        int dataWaitCount = 0;
                        while (dataWaitCount < TIME_OUT) {
                            if (mUpDateDeviceSoftWareInputStream.available() > 0) {
                                isReceiveData = true;
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            dataWaitCount = dataWaitCount + 1;
                        }

                        //此时有数据返回
                        if (isReceiveData) {
                            //读取打印机返回的数据
                            mUpDateDeviceSoftWareInputStream.read(sureUpdateDeviceSoftWareVersionInstructionResult);

                            //校验升级结果
                            if (DataCheck.isContainData(sureUpdateDeviceSoftWareVersionInstructionResult,
                                    Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                                // The success frame is tested first, so it wins if both constants
                                // appear; a reply holding neither loops back and the new buffer is
                                // parsed again.
                                updateDeviceSoftWareResultCode = 1;
                                break;
                            }

                            if (DataCheck.isContainData(sureUpdateDeviceSoftWareVersionInstructionResult,
                                    Constant.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                                updateDeviceSoftWareResultCode = 4;
                                break;
                            }

                            continue;
                        } else
                            break;
                    }

                    //其他异常情况
                    else {
                        updateDeviceSoftWareResultCode = 3;
                        break;
                    }
                }

                // Maps the loop's code to the callback: 1 calls onUpgradeSuccess, 3, 4 and the
                // leftover 0 from a timeout report 6, and cancel (2) calls nothing.
                switch (updateDeviceSoftWareResultCode) {
                    case 1:
                        //升级成功
                        callback.onUpgradeSuccess();
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;

                    case 3:
                    case 4:
                        //升级失败
                        callback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;

                    case 2:
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;

                    default:
                        //其他情况
                        callback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                }
            }

            //升级时间超时
            else {
                // No first block request arrived within the roughly 5 s wait after the request was
                // accepted.
                callback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } catch (IOException e) {
            // Any stream error during the exchange ends the upgrade with 6; other exception types
            // are not caught here.
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /***
     * 处理BBC方式升级过程中打印机返回的数据
     * @param receiveUpdate   接收升级数据
     * @param updateDataSize  升级数据的长度
     * @param callback        回调
     * @return 0 继续发送升级数据，1 升级数据已发送完毕，-1 数据无效
     */
    private int updateFirmwareRequestProcessingWithBBC(byte[] receiveUpdate, int updateDataSize, final UpDateDeviceSoftWareCallback callback){
        // Accepts only a frame with 0x55, 0x55, 0x9a at bytes 0 to 2 and 0xaa, 0xaa at bytes 8 and
        // 9, so the buffer must be at least 10 bytes long.
        if (receiveUpdate[0] == 0x55 && receiveUpdate[1] == 0x55 && receiveUpdate[2] == (byte) 0x9a && receiveUpdate[8] == (byte) 0xaa && receiveUpdate[9] == (byte) 0xaa) {
            // The check byte is the XOR of bytes 2 to 6 and must equal byte 7; for example bytes
            // 0x9a, 0x00, 0x05, 0x00, 0x00 give 0x9a ^ 0x05 = 0x9f.
            int check = receiveUpdate[2] ^ receiveUpdate[3] ^ receiveUpdate[4] ^ receiveUpdate[5] ^ receiveUpdate[6];
            if (receiveUpdate[7] == (byte) check) {
                byte[] indexStart = {receiveUpdate[3], receiveUpdate[4]};

                // Bytes 3 and 4 form a big-endian block index, and times 200 it gives the byte
                // position covered so far. If byte2int gives 0 and 20, the index is 20 and the
                // position 4000; with 16000 bytes of firmware v is 0.25 and progress 25.
                int byteToIntValue = ByteUtil.byte2int(indexStart[0]) * 256 + ByteUtil.byte2int(indexStart[1]);

                int updateSendJustSize = byteToIntValue * 200;

                //当前发送的进度
                double v = (double) updateSendJustSize / updateDataSize;
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                String formatProgress = decimalFormat.format(v);

                //百分比结果
                int editIntValue = (int) (v * 100);

                // Progress is truncated to an integer percent and sent as a string only when it
                // differs from the last value sent.
                if (mLastUpgradeProgress != editIntValue) {
                    mLastUpgradeProgress = editIntValue;
                    callback.onUpgradeProgress(String.valueOf(editIntValue));
                }

                // A position below the firmware length asks for another block (0); at or past it
                // the end frame is due (1). Index 80 with 16000 bytes gives 16000, so 1.
                if (updateSendJustSize < updateDataSize) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
        // Wrong markers or a wrong check byte give -1, which the send loop ends as code 3 and
        // reports as 6.
        return -1;
    }


    /***
     * CRC校验方式升级固件包
     * @param crc  软件版本校验值
     * @param outputStream 数据
     * @param inputStream 数据
     * @param firmware 固件数据
     * @param instruction 升级请求指令
     * @param callback 回调
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String crc, OutputStream outputStream,
                                                                   InputStream inputStream,
                                                                   final UpDateDeviceSoftWareCallback callback,
                                                                   byte[] firmware,
                                                                   byte[] instruction) {
        // Same pre-send cancel check as the BBC path: no callback, only the beat flag.
        if(isCancelUpdate){
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // Same request and agree/latest/other checks as the BBC path; only the exchange after the
        // printer agrees differs.
        byte[] updateDeviceSoftWareDeviceResult = DataSend.updateDeviceSoftwareVersionInstructionSend(instruction,
                outputStream, inputStream);

        //蓝牙表示同意升级
        if (DataCheck.isContainData(updateDeviceSoftWareDeviceResult, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(crc, outputStream,
                    inputStream, callback, firmware, updateDeviceSoftWareDeviceResult);
        }
        //蓝牙表示当前已经是最新的固件，无需升级
        else if (DataCheck.isContainData(updateDeviceSoftWareDeviceResult,
                DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
            callback.onUpdateAbnormal(5);
            HeartBeatConstant.getInstance().setBeat(true);
        }
        //其他异常情况
        else {
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }

    }

    /***
     * CRC校验方式发送升级包
     * @param crc  软件版本校验值
     * @param outputStream 数据
     * @param inputStream 数据
     * @param firmware 固件数据
     * @param updateDeviceSoftWareDeviceResult 打印机返回数据缓冲
     * @param callback 回调
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String crc,
                                                                       OutputStream outputStream,
                                                                       InputStream inputStream,
                                                                       final UpDateDeviceSoftWareCallback callback,
                                                                       byte[] firmware,
                                                                       byte[] updateDeviceSoftWareDeviceResult) {
        int firmwareSize = firmware.length;
        // The supplied CRC is compared case-insensitively with one computed from the firmware; a
        // mismatch reports 9 and stops after the printer has agreed but before the CRC or any
        // block is written.
        String crcValue = DataGenerator.generateCyclicRedundancyCheckValue(firmware);
        if (!crc.equalsIgnoreCase(crcValue)) {
            callback.onUpdateAbnormal(9);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        try {
            //先将之前的数据全部清除
            DataSend.clearCatchStream(inputStream, updateDeviceSoftWareDeviceResult);

            boolean isReceiveUpdateDeviceSoftWareResult = false;

            // Waits up to about 5 s for the printer's first message after agreement; a silent
            // printer leads to the else branch below, which reports 6.
            for (int i = 0; i < TIME_OUT; i++) {
                if (inputStream.available() > 0) {
                    isReceiveUpdateDeviceSoftWareResult = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (isReceiveUpdateDeviceSoftWareResult) {
                //读取打印机返回的数据
                // Reads until the CRC request frame is complete, the buffer is full or the wait
                // runs out, as the reply may arrive in several fragments.
                byte[] requestCrc = DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC);
                // readLength of -1 or 0 skips the loop below. Each later read appends at
                // readLength into the remaining space; each pass either reads or sleeps 50 ms, so
                // at most 100 more passes run.
                int readLength = inputStream.read(updateDeviceSoftWareDeviceResult);
                for (int i = 0; i < TIME_OUT && readLength > 0 && readLength < updateDeviceSoftWareDeviceResult.length
                        && !DataCheck.isContainData(updateDeviceSoftWareDeviceResult, requestCrc); i++) {
                    if (inputStream.available() > 0) {
                        int readCount = inputStream.read(updateDeviceSoftWareDeviceResult, readLength, updateDeviceSoftWareDeviceResult.length - readLength);
                        if (readCount < 0) {
                            break;
                        }
                        readLength += readCount;
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // No message at all arrived after the printer agreed to the upgrade.
                callback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            // Only a buffer holding the REQUEST_CRC frame moves on to writing the CRC value;
            // otherwise the printer is taken as not asking and 6 is reported.
            boolean isReadyReceiverUpdateData =
                    DataCheck.isContainData(updateDeviceSoftWareDeviceResult, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC));
            if (isReadyReceiverUpdateData) {
                // 先将之前的数据全部清除
                DataSend.clearCatchStream(inputStream, updateDeviceSoftWareDeviceResult);
                //发送CRC校验值
                outputStream.write(DataGenerator.generateCyclicRedundancyCheckSendInstruction(crc));
                //获取打印机返回的数据
                DataSend.clearCatchStream(inputStream, updateDeviceSoftWareDeviceResult);
                // After the CRC value is written, waits for the first block request in the same
                // 100 × 50 ms way.
                boolean isReceiveUpdateDeviceSoftWareDateResult = false;
                for (int i = 0; i < TIME_OUT; i++) {
                    if (inputStream.available() > 0) {
                        isReceiveUpdateDeviceSoftWareDateResult = true;
                        break;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (isReceiveUpdateDeviceSoftWareDateResult) {
                    //读取打印机返回的数据
                    inputStream.read(updateDeviceSoftWareDeviceResult);
                    //0代表升级进行中 1代表升级成功 2代表中断升级 3代表超时或异常退出 4代表升级失败
                    int updateDeviceSoftWareResultCode = 0;
                    // Same state loop as the BBC path, but each missing reply sets code 3
                    // explicitly and the success path also writes a confirm frame before it ends.
                    while (true) {
                        if(isCancelUpdate){
                            updateDeviceSoftWareResultCode = 2;
                            break;
                        }
                        //处理打印机返回的数据
                        int processingResultCode = updateFirmwareRequestProcessingWithCRC(updateDeviceSoftWareDeviceResult, firmwareSize, callback);
                        //正常升级中
                        if (processingResultCode == 0) {
                            // Mode 0 builds the CRC-framed block for the position the reply asked
                            // for, then it is unboxed into an array for the stream.
                            List<Byte> list = DataGenerator.generateSendInstructionWithCrc(updateDeviceSoftWareDeviceResult,
                                    0, firmware, firmwareSize);
                            int size = list.size();
                            byte[] bytes = new byte[size];
                            for (int i = 0; i < size; i++) {
                                byte resultTemp = list.get(i);
                                bytes[i] = resultTemp;
                            }
                            DataSend.clearCatchStream(inputStream, updateDeviceSoftWareDeviceResult);
                            outputStream.write(bytes);
                            boolean isUpdateDataProgressSuccess = false;

                            for (int i = 0; i < TIME_OUT; i++) {
                                if (inputStream.available() > 0) {
                                    isUpdateDataProgressSuccess = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            //获取升级结果
                            if (isUpdateDataProgressSuccess) {
                                //读取打印机返回的数据
                                inputStream.read(updateDeviceSoftWareDeviceResult);
                            } else {
                                //超时
                                updateDeviceSoftWareResultCode = 3;
                                // No reply to the block within about 5 s ends the loop as a
                                // timeout.
                                break;
                            }
                        } else if (processingResultCode == 1) {//升级数据发送完毕
                            List<Byte> list = DataGenerator.generateSendInstructionWithCrc(updateDeviceSoftWareDeviceResult,
                                    1, firmware, firmwareSize);
                            int size = list.size();
                            byte[] bytes = new byte[size];
                            for (int i = 0; i < size; i++) {
                                byte resultTemp = list.get(i);
                                bytes[i] = resultTemp;
                            }
                            DataSend.clearCatchStream(inputStream, updateDeviceSoftWareDeviceResult);
                            outputStream.write(bytes);
                            boolean isSend = false;
                            for (int i = 0; i < TIME_OUT; i++) {
                                if (inputStream.available() > 0) {
                                    isSend = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            //此时有数据返回
                            if (isSend) {
                                //读取打印机返回的数据
                                inputStream.read(updateDeviceSoftWareDeviceResult);
                                // Tests for the success frame first, then the failure frame; if
                                // neither is present the loop starts over and parses the buffer
                                // just read.
                                boolean isUpdateDateSuccess = DataCheck.isContainData(updateDeviceSoftWareDeviceResult,
                                        DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC));
                                //升级成功
                                if (isUpdateDateSuccess) {
                                    DataSend.clearCatchStream(inputStream, updateDeviceSoftWareDeviceResult);
                                    //发送数据 结束
                                    byte[] sureUpdateDateSuccess = DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                                    // The success frame is acknowledged to the printer before
                                    // onUpgradeSuccess is called.
                                    outputStream.write(sureUpdateDateSuccess);
                                    //成功
                                    updateDeviceSoftWareResultCode = 1;
                                    break;
                                }
                                boolean isUpdateDateFail = DataCheck.isContainData(updateDeviceSoftWareDeviceResult,
                                        DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC));
                                //失败
                                if (isUpdateDateFail) {
                                    updateDeviceSoftWareResultCode = 4;
                                    break;
                                }
                            } else {
                                //超时操作
                                updateDeviceSoftWareResultCode = 3;
                                break;
                            }
                        } else {
                            //其他异常情况
                            updateDeviceSoftWareResultCode = 3;
                            break;
                        }
                    }
                    // In the CRC path, timeouts and invalid frames (3), fail (4) and unknown codes
                    // all report 6.
                    switch (updateDeviceSoftWareResultCode) {
                        //升级成功
                        case 1:
                            callback.onUpgradeSuccess();
                            HeartBeatConstant.getInstance().setBeat(true);
                            break;
                        case 3:
                            //升级失败
                            callback.onUpdateAbnormal(6);
                            HeartBeatConstant.getInstance().setBeat(true);
                            break;
                        //升级失败
                        case 4:
                            callback.onUpdateAbnormal(6);
                            HeartBeatConstant.getInstance().setBeat(true);
                            break;
                        case 2:
                            HeartBeatConstant.getInstance().setBeat(true);
                            break;
                        default:
                            //其他情况
                            callback.onUpdateAbnormal(6);
                            HeartBeatConstant.getInstance().setBeat(true);
                            break;
                    }
                } else {
                    //升级时间超时
                    callback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                }
            } else {
                //打印机未请求CRC校验值
                callback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } catch (IOException e) {
            //异常情况
            callback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }


    /**
     * 处理升级过程中的数据
     *
     * @param updateDeviceSoftWareDeviceResult 待升级设备返回数据
     * @param firmwareSize                     升级包大小
     * @param callback                         回调
     * @return 0 继续发送升级数据，1 升级数据已发送完毕，-1 数据无效
     */
    private int updateFirmwareRequestProcessingWithCRC(byte[] updateDeviceSoftWareDeviceResult,
                                                       int firmwareSize,
                                                       final UpDateDeviceSoftWareCallback callback) {
        //参与CRC计算的数据
        byte[] sendUpdateDataSize = new byte[5];
        // Bytes 2 to 6 of the reply are the CRC input; the first four bytes of the result must
        // equal reply bytes 7 to 10.
        sendUpdateDataSize[0] = updateDeviceSoftWareDeviceResult[2];
        sendUpdateDataSize[1] = updateDeviceSoftWareDeviceResult[3];
        sendUpdateDataSize[2] = updateDeviceSoftWareDeviceResult[4];
        sendUpdateDataSize[3] = updateDeviceSoftWareDeviceResult[5];
        sendUpdateDataSize[4] = updateDeviceSoftWareDeviceResult[6];
        byte[] crc = DataGenerator.generateCyclicRedundancyCheckInstruction(sendUpdateDataSize);
        //校验帧头、帧尾和CRC，不符合时为true
        boolean isEffectiveData = updateDeviceSoftWareDeviceResult[0] != 0x55 ||
                updateDeviceSoftWareDeviceResult[1] != 0x55 ||
                updateDeviceSoftWareDeviceResult[2] != (byte) 0x9a ||
                updateDeviceSoftWareDeviceResult[11] != (byte) 0xaa ||
                updateDeviceSoftWareDeviceResult[12] != (byte) 0xaa ||
                updateDeviceSoftWareDeviceResult[7] != crc[0] ||
                updateDeviceSoftWareDeviceResult[8] != crc[1] ||
                updateDeviceSoftWareDeviceResult[9] != crc[2] ||
                updateDeviceSoftWareDeviceResult[10] != crc[3];
        // Any mismatch gives -1. The reply must be at least 13 bytes long, since the end markers
        // sit at bytes 11 and 12.
        if (isEffectiveData) {
            return -1;
        }
        byte[] indexStart = {updateDeviceSoftWareDeviceResult[3], updateDeviceSoftWareDeviceResult[4]};
        // Same position and progress arithmetic as the BBC parser: index × 200 over firmware size.
        // Index 50 with 10000 bytes gives 10000, so v is 1.0, progress 100 and the result 1.
        int byteToIntValue = ByteUtil.byte2int(indexStart[0]) * 256 + ByteUtil.byte2int(indexStart[1]);
        int updateSendJustSize = byteToIntValue * 200;
        //当前发送的进度
        double v = (double) updateSendJustSize / firmwareSize;
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String formatProgress = decimalFormat.format(v);
        //百分比结果
        int editIntValue = (int) (v * 100);
        if (mLastUpgradeProgress != editIntValue) {
            mLastUpgradeProgress = editIntValue;
            callback.onUpgradeProgress(String.valueOf(editIntValue));
        }
        if (updateSendJustSize < firmwareSize) {
            return 0;
        } else {
            return 1;
        }
    }


    /**
     * 取消升级
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only sets the static flag; a running upgrade sees it at its next check and ends with
        // code 2, so no callback method is called for the cancel.
        isCancelUpdate = true;
    }


    /**
     * 简易wifi配网
     *
     * @param wifiName        wifi名称
     * @param wifiPassword    wifi密码
     * @param authentication  鉴权方式
     * @param outputStream    输出流
     * @param inputStream     输入流
     * @param callback        回调
     * @return 处理结果
     */
    @Override
    public int setBluetoothDistributionNetwork(String wifiName, String wifiPassword, String authentication, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // D11 does not support this: returns -2, the same value setLabelType uses for a refused
        // type, and the streams are not used.
        return -2;
    }


    /**
     * 设置定位校准
     * @param hardWareVersion 硬件版本
     * @param calibrationValue 校准值
     * */
    @Override
    public int setPositioningCalibration(int calibrationValue, String hardWareVersion, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Not supported on D11; returns -2 without using the streams.
        return -2;
    }

    /**
     * 设置打印机打印模式
     *
     * @param hardWareVersion 硬件版本号
     * @param printMode    打印模式
     * @param outputStream    打印机输出流
     * @param inputStream     打印机输入流
     * @param callback        回调接口
     * @return 函数执行结果
     */
    @Override
    public int setPrintMode(String hardWareVersion, int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Not supported on D11; returns -2 whatever mode is asked for.
        return -2;
    }

    /**
     * 设置打印机语言
     *
     * @param hardWareVersion 硬件版本号
     * @param printLanguage   打印语言
     * @param outputStream    打印机输出流
     * @param inputStream     打印机输入流
     * @param callback        回调接口
     * @return 函数执行结果
     */
    public int setPrinterLanguage(String hardWareVersion, int printLanguage, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Not supported on D11; returns -2 whatever language is asked for.
        return -2;
    }
}
