/*
 * Sends request frames to a printer over a pair of byte streams and waits for its reply by
 * polling, retrying each request a bounded number of times. The public wrappers near the top pick
 * a request frame, the reply patterns that count as success, refusal or busy, and a receive
 * buffer, then pass them to one of the retry loops further down. They turn an IOException into a
 * default result. Most loops drain stale input with clearCatchStream, write the frame, poll
 * available() in 10 ms steps, read into the caller's buffer and match it through DataCheckWiFi.
 * Static state shared across calls is the retry count and the public sCancelJob flag, which
 * decides whether print-time faults reach the PrintCallback.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 数据下发
 */
public class DataSendWiFi {
    private static final String TAG = "DataSendWiFi";
    /**
     * Each poll sleeps 10 ms, so 50 polls give one attempt about half a second to see the first
     * byte of a reply; the calibration loop multiplies it by ten for about five seconds.
     */
    private static final int TIME_OUT = 50;//等待响应的轮询次数（每次10毫秒）

    /**
     * Attempt limit read by most loops. With the half-second wait per attempt, a request that
     * never gets an answer blocks its caller about 10 × 0.5 s = 5 s before the loop gives up. The
     * field is static and not final, so a change reaches every loop that reads it.
     */
    private static int sRepeatRequestCounts = 10;//发送次数

    /**
     * When true, the print-time loops still check each reply for faults and still return -3, but
     * they call DataProcessWifi.exceptionHanding instead of the variant that reports to the
     * PrintCallback. The field is public and static, so setting it affects every job that runs
     * through this class.
     */
    public static boolean sCancelJob = false;//是否取消接口调用


    /**
     * 查询打印机是否闲置
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param callback     回调执行
     * @return 执行状态 自定义 0成功-1超时返回-3忙碌
     */
    public static int queryPrinterIsBusyInstructionSend(
            OutputStream outputStream, InputStream inputStream, Callback callback, boolean isRegisteredElectricityChange) {
        // Twenty bytes is the most a single read takes here; anything longer stays in the stream
        // until the next call's clearCatchStream drains it.
        byte[] recByte = new byte[20];
        try {
            // Free and busy patterns go into the success and refuse slots of the int loop. The
            // result is 0 when a reply holds the free pattern and -3 when it holds the busy one.
            // It is -1 after every attempt times out or brings neither.
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream,
                    recByte,
                    InstructionSetWiFi.getInstance().getPrinterQueryFree(),
                    InstructionSetWiFi.getInstance().getPrinterIsFree(),
                    InstructionSetWiFi.getInstance().getPrinterIsBusy(),
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            // An IOException from write, available or read ends the loop early; the method then
            // reports -1, the same code as a timeout.
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 发送连接指令
     *
     * @return 执行状态 0成功-1超时或断开-3忙碌
     */
    public static int printerConnectInstructionSend(OutputStream outputStream,
                                             InputStream inputStream,
                                             Callback callback,
                                             boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // Patterns go in as success, then Disconnect in the second slot and the busy reply in
            // the third. The loop maps the second slot to -1 and the third to -3, so a disconnect
            // reply yields -1 and a busy reply yields -3.
            return repeatRequestAndTimeoutWithRefuseProcessingForConnect(outputStream, inputStream, recByte,
                    InstructionSetWiFi.getInstance().connect(), InstructionSetWiFi.getInstance().connected(),
                    InstructionSetWiFi.getInstance().Disconnect(), InstructionSetWiFi.getInstance().getPrinterIsBusy(),callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 查询打印机是否空闲
     */
    public static boolean getPrinterQueryIsFree(OutputStream outputStream, InputStream inputStream) {
        byte[] recByte = new byte[20];
        try {
            // The loop's return value is ignored; the loop fills recByte in place, and the check
            // below reads that same array. When every attempt times out, the loop leaves the array
            // zeroed.
            repeatRequestAndTimeoutProcessing(outputStream, inputStream,
                    recByte,
                    InstructionSetWiFi.getInstance().getPrinterQueryFree());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The answer depends only on the bytes left in recByte, including after an IOException,
        // when the array holds whatever was read before the failure.
        return DataCheckWiFi.isContainData(recByte,
                InstructionSetWiFi.getInstance().getPrinterIsFree());
    }

    /**
     * 【连接时发送指令返回数据】
     */
    public static byte[] getConnectData(OutputStream outputStream, InputStream inputStream) {
        byte[] recByte = new byte[20];
        try {
            // Returns the first reply raw, with no pattern check; when every attempt times out,
            // the array comes back all zeros.
            repeatRequestAndTimeoutProcessing(outputStream, inputStream,
                    recByte,
                    InstructionSetWiFi.getInstance().connect());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 打印机密度设置指令发送
     *
     * @param printerDensity 密度数值(也可以传入PrinterConstants)
     * @param outputStream   指令发送输出流
     * @param inputStream    数据接收输入流
     * @param callback       回调执行
     * @return 执行状态 自定义
     */
    public static boolean printerDensitySetterInstructionSend(int printerDensity,
                                                              OutputStream outputStream,
                                                              InputStream inputStream,
                                                              Callback callback,
                                                              boolean isRegisteredElectricityChange) {
        // InstructionSetWiFi.setInstructions builds the whole frame from the density value; this
        // method only supplies the reply patterns and buffer.
        byte[] sendByte = InstructionSetWiFi.getInstance().setInstructions(printerDensity);
        byte[] recByte = new byte[20];//执行成功接收数据容器
        try {
            // Gives true only when a reply holds the success pattern. A refuse reply stops
            // retrying at once with false. Repeated timeouts and an IOException also give false,
            // so the boolean alone does not say which happened.
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream,
                    recByte,
                    sendByte,
                    InstructionSetWiFi.getInstance().setPrinterDensitySuccess(),
                    InstructionSetWiFi.getInstance().setPrinterDensityRefuse(),
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取打印机设备密度指令发送
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @return byte[] recByte
     */
    public static byte[] printerDensityGetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            byte[] head, int compareLocation,
            Callback callback, boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // The overload with a compare position makes a single attempt. It returns the buffer
            // when the reply has head at compareLocation, or holds the not-supported or busy
            // pattern. Otherwise the array comes back zeroed, so the caller must inspect the bytes
            // to tell these cases apart.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    DataGeneratorWifi.generateGetPrinterInfoType(1),
                    head,
                    compareLocation,
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException the array is returned in whatever state the loop left it, zeroed or
        // partly filled.
        return recByte;
    }

    /**
     * 打印机纸张相关信息指令发送
     *
     * @param paperMode    纸张类型
     * @param outputStream 数据发送输出流
     * @param inputStream  数据接收输入流
     * @param callback     回调执行
     * @return 执行状态 自定义
     */
    public static boolean printerLabelSetterInstructionSend(int paperMode,
                                                            OutputStream outputStream,
                                                            InputStream inputStream,
                                                            Callback callback,
                                                            boolean isRegisteredElectricityChange) {
        // settingLabelType turns the paper mode into the complete request frame; the success and
        // refuse patterns come from the same instruction set.
        byte[] sendByte = InstructionSetWiFi.getInstance().settingLabelType(paperMode);
        byte[] recByte = new byte[20];//执行成功接收数据容器
        try {
            // Uses the refuse-aware boolean loop: a refusal ends the call at once. Unknown replies
            // and timeouts are retried up to the shared attempt count.
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream,
                    recByte,
                    sendByte,
                    InstructionSetWiFi.getInstance().setLabelTypeSuccess(),
                    InstructionSetWiFi.getInstance().setLabelTypeRefuse(),
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 纸张定位校准指令发送
     *
     * @param modeValue    纸张调整值
     * @param outputStream 数据发送输出流
     * @param inputStream  数据接收输入流
     * @return 执行状态 自定义
     */
    public static boolean printerLabelPositioningCalibrationSetterInstructionSend(int modeValue,
                                                                                  OutputStream outputStream,
                                                                                  InputStream inputStream) {
        // Builds the nine-byte frame here rather than in InstructionSetWiFi. It holds the two
        // fixed bytes 0x57 0x46, the IP byte, 0x8e, 0x01, the mode byte, a check byte and two 0xaa
        // trailer bytes.
        byte[] sendByte = new byte[9];
        // Only the low eight bits of modeValue survive the cast, so 257 and 1 produce the same
        // frame.
        byte m = (byte) modeValue;
        // Since 0x8e ^ 0x01 equals 0x8f, the check byte is the XOR of frame bytes 2 through 5.
        // Example: mode 1 and IP byte 0x10 give 0x01 ^ 0x8f ^ 0x10 = 0x9e. The bytes are
        // sign-extended to int before the XOR, but the cast back to byte keeps only the low eight
        // bits, so the result is unchanged.
        int verification = m ^ (byte) 0x8f ^ InstructionSetWiFi.getInstance().getIpByte();
        byte v = (byte) verification;
        sendByte[0] = (byte) 0x57;
        sendByte[1] = (byte) 0x46;
        sendByte[2] = (byte) InstructionSetWiFi.getInstance().getIpByte();
        sendByte[3] = (byte) 0x8e;
        sendByte[4] = (byte) 0x01;
        sendByte[5] = (byte) m;
        sendByte[6] = (byte) v;
        sendByte[7] = (byte) 0xaa;
        sendByte[8] = (byte) 0xaa;
        // Thirty bytes here, larger than the other setters' twenty, so one read can take a longer
        // reply.
        byte[] recByte = new byte[30];//执行接收数据容器
        try {
            // Uses the six-argument boolean loop: true on the success pattern, false at once on
            // the fail pattern. After its attempts run out without either, the result is also
            // false.
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream,
                    recByte,
                    sendByte,
                    InstructionSetWiFi.getInstance().calibrationSuccess(),
                    InstructionSetWiFi.getInstance().calibrationFail());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新设备软件版本指令发送
     *
     * @return byte[] recByte
     */
    public static byte[] updateDeviceSoftwareVersionInstructionSend(byte[] send
            ,OutputStream outputStream
            ,InputStream inputStream
    ) {
        byte[] recByte = new byte[20];//执行接收数据容器
        try {
            // The caller supplies the frame. The first reply of any content is returned unchecked,
            // and a full run of timeouts returns zeros.
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream,
                    recByte,
                    send);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only on IOException; the array then holds whatever was read before the failure,
        // or zeros.
        return recByte;
    }

    /**
     * 获取打印机纸张相关信息指令发送
     *
     * @param outputStream 数据发送输出流
     * @param inputStream  数据接收输入流
     * @param callback     回调执行
     * @return byte[] recByte
     */
    public static byte[] printerLabelGetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            byte[] head, int compareLocation,
            Callback callback, boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    DataGeneratorWifi.generateGetPrinterInfoType(3),
                    head,
                    compareLocation,
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 打印机设备自动关机时间指令发送
     *
     * @param time         设置时间
     * @param outputStream 数据发送输出流
     * @param inputStream  数据接收输入流
     * @return 执行状态 自定义
     */
    public static boolean printerAutoShutDownTimeSetterInstructionSend(int time,
                                                                       OutputStream outputStream,
                                                                       InputStream inputStream,
                                                                       Callback callback,
                                                                       boolean isRegisteredElectricityChange) {
        // InstructionSetWiFi.setShutDownTime builds the frame from the time value; no refuse
        // pattern is supplied for this setting.
        byte[] sendByte = InstructionSetWiFi.getInstance().setShutDownTime(time);
        byte[] recByte = new byte[20];//执行成功接收数据容器
        try {
            // The success-only loop treats every non-success reply as noise and resends. A printer
            // that refuses is asked again until the attempts run out, and the call then returns
            // false.
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream,
                    recByte,
                    sendByte,
                    InstructionSetWiFi.getInstance().setAutoShutDownTimeSuccess(),
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取自动关机时间指令发送
     *
     * @return byte[] recByte
     */
    public static byte[] printerAutoShutDownTimeGetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            byte[] head,
            int compareLocation,
            Callback callback, boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // Single attempt with a positional head check, the same as the other info getters; an
            // unanswered request returns a zeroed buffer after about half a second.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    DataGeneratorWifi.generateGetPrinterInfoType(7),
                    head,
                    compareLocation,
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 打印机设备恢复出厂设置指令发送
     *
     * @return boolean
     */
    public static boolean printerResetSetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            Callback callback,
            boolean isRegisteredElectricityChange
    ) {
        // setPrinterReset returns the finished frame; this call takes no parameters beyond the
        // streams and callback settings.
        byte[] sendByte = InstructionSetWiFi.getInstance().setPrinterReset();
        byte[] recByte = new byte[20];//执行成功接收数据容器
        try {
            // Success gives true; a refuse reply gives false at once without resending.
            return repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream,
                    recByte,
                    sendByte,
                    InstructionSetWiFi.getInstance().setResetSuccess(),
                    InstructionSetWiFi.getInstance().setResetRefuse(),
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取打印机软件版本指令发送
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @return 接收到的数据
     */
    public static byte[] printerSoftWareVersionGetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            byte[] head, int compareLocation,
            Callback callback, boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // Version bytes come back raw in the reply; decoding them is left to the caller, which
            // also passes the head and where it must appear.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    DataGeneratorWifi.generateGetPrinterInfoType(9),
                    head,
                    compareLocation,
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 获得打印机电量
     *
     * @return byte[] recByte
     */
    public static byte[] printerElectricityGetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            byte[] head, int compareLocation,
            Callback callback, boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // With isRegisteredElectricityChange set, the reply goes through
            // electricityChangeProcess before the head check, so the callback sees it even when
            // the reply is then zeroed.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    DataGeneratorWifi.generateGetPrinterInfoType(10),
                    head,
                    compareLocation,
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 获得打印机SN值
     */
    public static byte[] printerSnGetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            byte[] head, int compareLocation,
            Callback callback, boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // Same single-attempt positional check; the twenty-byte buffer limits how much of the
            // reply one read can take.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    DataGeneratorWifi.generateGetPrinterInfoType(11),
                    head,
                    compareLocation,
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 获得打印机硬件版本
     */
    public static byte[] printerHardWareVersionGetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            byte[] head, int compareLocation,
            Callback callback, boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // A not-supported or busy reply is returned as is, so the caller must compare it
            // against those patterns before reading fields from it.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    DataGeneratorWifi.generateGetPrinterInfoType(12),
                    head,
                    compareLocation,
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 获得打印机机器型号
     */
    public static byte[] printerTypeGetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            byte[] head ,int compareLocation,
            Callback callback, boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // Calls the overload without a compare position. That overload matches head with
            // isContainVariableData and retries up to the shared attempt count instead of only
            // once.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    DataGeneratorWifi.generateGetPrinterInfoType(8),
                    head,
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }


    /**
     * 获取RFID参数指令发送
     */
    public static byte[] printerRFIDInfoGetterInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            Callback callback) {
        // A single read takes at most 80 bytes; anything beyond stays in the stream until the next
        // call's clearCatchStream reads it.
        byte[] recByte = new byte[80];
        try {
            // Electricity processing is always on here (true is passed), whatever the caller
            // registered elsewhere.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    InstructionSetWiFi.getInstance().getQueryRfidParameter(),
                    InstructionSetWiFi.getInstance().getQueryRfidSuccessHead(),
                    callback,true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 获取当前打印历史
     */
    public static byte[] printerPrintingHistorySend(
            OutputStream outputStream, InputStream inputStream,
            Callback callback,
            boolean isRegisteredElectricityChange) {
        // Empty default, returned only when the history loop throws IOException.
        byte[] printHistory = new byte[0];
        try {
            // The history loop itself also returns an empty array when it never sees the pass
            // header, so an empty result does not tell failure and silence apart.
            return repeatRequestAndTimeoutProcessingHistory(outputStream, inputStream,callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return printHistory;
    }

    /**
     * 获取当前打印机rfid成功次数值
     */
    public static byte[] getPrinterRfidSuccessTimes(
            OutputStream outputStream, InputStream inputStream,
            Callback callback,
            boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // Uses the variable-pattern loop with up to the shared number of attempts; a reply
            // without the header is zeroed and the frame resent.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    InstructionSetWiFi.getInstance().getPrinterRfidSuccessTimes(),
                    InstructionSetWiFi.getInstance().getPrinterRfidSuccessTimesHeader(),callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 获取当前打印机的蓝牙地址
     */
    public static byte[] getPrinterBluetoothAddress(
            OutputStream outputStream, InputStream inputStream,
            byte[] head,
            int compareLocation,
            Callback callback,
            boolean isRegisteredElectricityChange) {
        byte[] recByte = new byte[20];
        try {
            // Single attempt with a positional head check, like the other info getters.
            return repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream,
                    recByte,
                    DataGenerator.generateGetPrinterInfoType(13),
                    head,
                    compareLocation,
                    callback,isRegisteredElectricityChange);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recByte;
    }

    /**
     * 任务开始指令发送
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param callback     回调执行
     * @return 执行状态 自定义
     */
    public static int printStartInstructionSend
    (OutputStream outputStream,
     InputStream inputStream,
     PrintCallback callback) {
        // Thirty-byte buffer shared by all print-time requests below.
        byte[] recData = new byte[30];
        try {
            // Codes: 0 when the start is allowed, -2 on the refuse pattern, -3 when
            // DataProcessWifi flags a fault and -4 on the busy pattern. The result is -1 after all
            // attempts time out or bring none of these, and also on IOException.
            return repeatRequestAndTimeoutWithExceptionProcessing(outputStream, inputStream,
                    callback,
                    recData,
                    InstructionSetWiFi.getInstance().startPrint(),
                    InstructionSetWiFi.getInstance().allowStartPrint(),
                    InstructionSetWiFi.getInstance().refuseStartPrint());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 页开始指令发送
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param callback     回调执行
     * @return 执行状态 自定义
     */
    public static int printPageStartInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            PrintCallback callback) {

        byte[] recData = new byte[30];

        try {
            // Page start uses the refuse-aware print loop with the shared attempt count. That loop
            // checks for a reply already waiting before each resend and pauses after a refusal.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, outputStream, inputStream,
                    callback,
                    recData,
                    InstructionSetWiFi.getInstance().startPagePrint(),
                    InstructionSetWiFi.getInstance().allowPagePrint(),
                    InstructionSetWiFi.getInstance().refusePagePrint());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 发送打印高度指令
     *
     * @param printHeight  打印高度
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param callback     回调执行
     * @return 执行状态 自定义
     */
    public static int printPageHeightInstructionSend(int printHeight,
                                                     OutputStream outputStream, InputStream inputStream,
                                                     PrintCallback callback) {

        byte[] recData = new byte[30];
        try {
            // Splits the height into a high and a low byte. Example: 600 gives nH = 2 and nL = 88
            // (0x58), since 2 × 256 + 88 = 600. Only heights from 0 to 65535 survive the byte
            // casts intact.
            byte nH = (byte) (printHeight / 256);
            byte nL = (byte) (printHeight % 256);
            // The page-height loop returns 0 on the receipt pattern and -3 on a reported fault.
            // After all attempts it returns -1.
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream,
                    callback,
                    recData,
                    InstructionSetWiFi.getInstance().setPageHeight(nH, nL),
                    InstructionSetWiFi.getInstance().receivedPageHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 打印数量指令发送
     *
     * @param printTimes   打印数量
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param callback     回调执行
     * @return 执行状态 自定义
     */
    public static int printTimesInstructionSend(
            int printTimes,
            OutputStream outputStream, InputStream inputStream,
            PrintCallback callback) {

        byte[] recData = new byte[30];
        try {
            // DataGeneratorWifi.generateSendPrintQuantity builds the quantity frame; the reply is
            // handled by the same loop as the page height.
            return repeatRequestAndTimeoutProcessing(outputStream, inputStream,
                    callback,
                    recData,
                    DataGeneratorWifi.generateSendPrintQuantity(printTimes),
                    InstructionSetWiFi.getInstance().receivedPrintQuantity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 页结束指令发送
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param callback     回调执行
     * @return 执行状态 自定义
     */
    public static int printPageEndInstructionSend(
            OutputStream outputStream, InputStream inputStream,
            PrintCallback callback) {

        byte[] recData = new byte[30];
        try {
            // Page end shares the page-start loop and its shared attempt count; only the frame and
            // reply patterns differ.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, outputStream, inputStream,
                    callback,
                    recData,
                    InstructionSetWiFi.getInstance().endPagePrint(),
                    InstructionSetWiFi.getInstance().allowEndPagePrint(),
                    InstructionSetWiFi.getInstance().refuseEndPagePrint());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 任务结束指令发送
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param callback     回调执行
     * @return 执行状态 自定义
     */
    public static int printEndInstructionSend(
            int requestCounts,
            OutputStream outputStream, InputStream inputStream,
            PrintCallback callback) {

        byte[] recData = new byte[30];

        try {
            // The caller chooses the attempt count here. A count of zero or less skips the loop,
            // writes nothing and returns -1.
            return repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(requestCounts, outputStream, inputStream,
                    callback,
                    recData,
                    InstructionSetWiFi.getInstance().endPrint(),
                    InstructionSetWiFi.getInstance().allowEndPrint(),
                    InstructionSetWiFi.getInstance().refuseEndPrint());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 重复请求超时接受
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param recData      数据接收容器
     * @param send         发送的指令
     * @return 接收到的数据
     */
    public static byte[] repeatRequestAndTimeoutProcessing
    (OutputStream outputStream, InputStream inputStream,
     byte[] recData, byte[] send) throws IOException {
        // Any reply ends the loop and is returned unchecked; the loop stops at
        // sRepeatRequestCounts attempts.
        for (int num = 0; num < sRepeatRequestCounts; num++) {
            //请求接受超时，重发num
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            boolean isTimeOut = true;
            // Polling available() instead of blocking on read bounds a silent printer to about 50
            // × 10 ms per attempt rather than an indefinite wait.
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                // read fills the array from index 0 with as many bytes as are ready, at most
                // recData.length; any extra stays in the stream.
                inputStream.read(recData);
                return recData;
            } else {
                // Zeroing here means a caller that inspects the array after all attempts time out
                // sees zeros rather than drained stale input.
                clearCatch(recData);
            }
        }

        return recData;
    }

    /**
     * 心跳重复请求超时接收
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param recData      数据接收容器
     * @param send         发送的指令
     * @return 接收到的数据
     */
    public static byte[] repeatRequestAndTimeoutProcessingForHeart
    (OutputStream outputStream, InputStream inputStream,
     byte[] recData, byte[] send) throws IOException {
        // The heartbeat makes a single attempt, so one silent half-second ends the call with a
        // zeroed buffer. The sent frame and the reply are both logged in hex.
        for (int num = 0; num < 1; num++) {
            //请求接受超时，重发num
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            LogFileUtils.e(TAG,"SDK-功能测试-发送心跳："+ ByteUtil.toHexLog(send));

            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                LogFileUtils.d(TAG,"SDK-功能测试-接收心跳："+ ByteUtil.toHexLog(recData));
                return recData;
            } else {
                clearCatch(recData);
            }
        }

        return recData;
    }

    /**
     * 重复请求超时异常处理+友好提示
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param recData      数据接收容器
     * @param send         发送的指令
     * @param success      接收成功是指令
     * @param refuse       接收拒绝时指令
     * @param callback     回调
     * @return 执行状态 0成功-1超时返回-3拒绝
     * @throws IOException void
     */
    public static int repeatRequestAndTimeoutWithRefuseProcessingForConnect
    (OutputStream outputStream, InputStream inputStream,
     byte[] recData, byte[] send,
     byte[] success, byte[] busy,byte[] refuse,
     Callback callback,
     boolean isRegisteredElectricityChange) throws IOException {
        // A reply matching none of the three patterns is zeroed and the frame resent; a timeout
        // also leads to a resend.
        for (int num = 0; num < sRepeatRequestCounts; num++) {
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            LogFileUtils.e(TAG,"SDK-功能测试-发送打印机指令"+ ByteUtil.toHexLog(send));

            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                LogFileUtils.e(TAG, "SDK-功能测试-接收打印机指令" + ByteUtil.toHexLog(recData));
                // When registered, every reply read is passed to electricityChangeProcess before
                // matching, including replies that are then discarded and retried.
                if (isRegisteredElectricityChange) {
                    DataProcessWifi.electricityChangeProcess(recData, callback);
                }
                // Success is tested first, then the third pattern (-3), then the second (-1). A
                // reply holding two patterns gets the earlier code.
                if (DataCheckWiFi.isContainData(recData, success)) {
                    return 0;
                } else if (DataCheckWiFi.isContainData(recData, refuse)) {
                    return -3;
                }else if (DataCheckWiFi.isContainData(recData, busy)) {
                    return -1;
                }
                else {
                    clearCatch(recData);
                }
            } else {
                continue;
            }
        }
        // -1 covers both all-timeout and all-unrecognised runs.
        return -1;
    }

    /**
     * 重复请求超时或者其它
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param recData      数据接收容器
     * @param send         发送的指令
     * @param callback     回调类
     * @return 接收到的数据
     * @throws IOException void
     */
    public static byte[] repeatRequestAndTimeoutOrOtherProcessing
    (OutputStream outputStream, InputStream inputStream,
     byte[] recData, byte[] send,
     byte[] judge, int compareLocation,
     Callback callback,
     boolean isRegisteredElectricityChange) throws IOException {

        // num < 1 means a single attempt. Both the timeout and the unmatched-reply paths end the
        // loop, and the method then returns the buffer, zeroed in the unmatched case.
        for (int num = 0; num < 1; num++) {
            //请求接受超时，重发num
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                if (isRegisteredElectricityChange) {
                    DataProcessWifi.electricityChangeProcess(recData, callback);
                }
                // compareLocation tells DataCheckWiFi where in the reply the judge pattern must
                // sit. Not-supported and busy replies are also returned unchanged so the caller
                // can recognise them.
                if (DataCheckWiFi.isContainData(recData, judge, compareLocation)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-接收正常数据:" + ByteUtil.toHexLog(recData));
                    return recData;
                } else if (DataCheckWiFi.isContainData(recData, Constant.PRINTER_NOT_SUPPORTED)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-接收不支持数据:" + ByteUtil.toHexLog(recData));
                    return recData;
                } else if (DataCheckWiFi.isContainData(recData, Constant.PRINTER_IS_BUSY)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-接收忙碌:" + ByteUtil.toHexLog(recData));
                    return recData;
                } else {
                    clearCatch(recData);
                }
            } else {
                continue;
            }
        }
        return recData;
    }

    /**
     * 重复请求超时异常处理+友好提示
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param recData      数据接收容器
     * @param send         发送的指令
     * @param success      接收成功是指令
     * @param refuse       接收拒绝时指令
     * @param callback     回调
     * @return 执行状态 自定义
     * @throws IOException void
     */
    public static boolean repeatRequestAndTimeoutWithRefuseProcessing
    (OutputStream outputStream, InputStream inputStream,
     byte[] recData, byte[] send,
     byte[] success, byte[] refuse,
     Callback callback,
     boolean isRegisteredElectricityChange) throws IOException {
        // Same send, wait and read cycle as the int loops, reporting only true or false.
        for (int num = 0; num < sRepeatRequestCounts; num++) {
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                if (isRegisteredElectricityChange) {
                    DataProcessWifi.electricityChangeProcess(recData, callback);
                }
                // Success, then refusal, ends the loop. Unknown data is cleared and the frame
                // resent, so only these two patterns stop the retries early.
                if (DataCheckWiFi.isContainData(recData, success)) {
                    return true;
                } else if (DataCheckWiFi.isContainData(recData, refuse)) {
                    return false;
                } else {
                    clearCatch(recData);
                }
            } else {
                continue;
            }
        }
        return false;
    }

    /**
     * 重复请求接收时的超时异常处理+友好提示（超时返回false）
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param recData      数据接收容器
     * @param send         发送的指令
     * @param success      接收成功是指令
     * @param callback     回调
     * @return 执行状态 自定义
     * @throws IOException void
     */
    public static boolean repeatRequestAndTimeoutProcessing
    (OutputStream outputStream, InputStream inputStream,
     byte[] recData, byte[] send,
     byte[] success,
     Callback callback, boolean isRegisteredElectricityChange) throws IOException {
        // Only the success pattern ends this loop early. Every other reply, a refusal included, is
        // discarded and retried, so the worst case uses the full attempt count.
        for (int num = 0; num < sRepeatRequestCounts; num++) {
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                if (isRegisteredElectricityChange) {
                    DataProcessWifi.electricityChangeProcess(recData, callback);
                }
                if (DataCheckWiFi.isContainData(recData, success)) {
                    return true;
                } else {
                    clearCatch(recData);
                }
            } else {
                continue;
            }
        }
        return false;
    }

    /**
     * 重复请求超时异常处理+友好提示
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param recData      数据接收容器
     * @param send         发送的指令
     * @param success      接收成功是指令
     * @param refuse       接收拒绝时指令
     * @return 执行状态 自定义
     * @throws IOException void
     */
    public static boolean repeatRequestAndTimeoutProcessing
    (OutputStream outputStream, InputStream inputStream,
     byte[] recData, byte[] send,
     byte[] success, byte[] refuse) throws IOException {
        // Fixed ten attempts instead of sRepeatRequestCounts. Each waits TIME_OUT * 10 = 500 polls
        // of 10 ms, about five seconds, so a silent printer holds the caller roughly fifty seconds
        // in all.
        for (int num = 0; num < 10; num++) {
            //请求接受超时，重发num
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            LogFileUtils.e(TAG,"SDK-功能测试-纸张校准测试发送数据："+ ByteUtil.toHexLog(send));

            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT * 10; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                LogFileUtils.e(TAG,"SDK-功能测试-纸张校准测试接收数据："+ ByteUtil.toHexLog(recData));
                // No electricity processing and no callback here; the reply is only logged and
                // matched.
                if (DataCheckWiFi.isContainData(recData, success)) {
                    return true;
                } else if (DataCheckWiFi.isContainData(recData, refuse)) {
                    return false;
                } else {
                    clearCatch(recData);
                }
            } else {
                continue;
            }
        }
        return false;
    }

    /**
     * 重复请求超时异常处理+友好提示
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param recData      数据接收容器
     * @param send         发送的指令
     * @param success      接收成功是指令
     * @param refuse       接收拒绝时指令
     * @param callback     回调
     * @return 执行状态 0成功-1超时返回-3拒绝
     * @throws IOException void
     */
    public static int repeatRequestAndTimeoutProcessing
    (OutputStream outputStream, InputStream inputStream,
     byte[] recData, byte[] send,
     byte[] success, byte[] refuse,
     Callback callback, boolean isRegisteredElectricityChange
    ) throws IOException {
        // Codes: 0 on success and -3 on the refuse slot. The result is -1 after all attempts; the
        // busy-query wrapper puts the busy pattern in the refuse slot.
        for (int num = 0; num < sRepeatRequestCounts; num++) {
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                if (isRegisteredElectricityChange) {
                    DataProcessWifi.electricityChangeProcess(recData, callback);
                }
                if (DataCheckWiFi.isContainData(recData, success)) {
                    return 0;
                } else if (DataCheckWiFi.isContainData(recData, refuse)) {
                    return -3;
                } else {
                    clearCatch(recData);
                }
            } else {
                continue;
            }
        }
        return -1;
    }

    /**
     * 发送页高、打印数量指令时请求接受超时异常处理+友好提示
     *
     * @param outputStream       指令发送输出流
     * @param inputStream        数据接收输入流
     * @param mPrintCallback     回调执行
     * @param recData            数据接收容器
     * @param send               发送的指令
     * @param success            接收成功时指令
     * @return 执行状态 0成功-1超时返回-3异常或故障
     * @throws IOException void
     */
    public static int repeatRequestAndTimeoutProcessing
    (OutputStream outputStream, InputStream inputStream, PrintCallback mPrintCallback,
     byte[] recData, byte[] send,
     byte[] success) throws IOException {
        // Each attempt first looks for a reply already waiting in the stream. If that reply passes
        // the fault checks and holds the success pattern, the method returns 0 without sending the
        // frame again.
        for (int num = 0; num < sRepeatRequestCounts; num++) {

            //判断接受
            if (inputStream.available() > 0) {
                inputStream.read(recData);
                // Fault checks run before the success match: a reply flagged by DataProcessWifi
                // returns -3 even if it also holds the success pattern. The callback variant is
                // used only with a callback and no cancellation.
                if (mPrintCallback != null) {
                    if (sCancelJob) {
                        if (DataProcessWifi.exceptionHanding(recData)) {
                            return -3;
                        }
                    } else {
                        if (DataProcessWifi.exceptionHandingWithCallback(recData, mPrintCallback)) {
                            return -3;
                        }
                    }
                } else {
                    if (DataProcessWifi.exceptionHanding(recData)) {
                        return -3;
                    }
                }
                boolean whetherTheCheckIsPassed = DataCheckWiFi.isContainData(recData, success);
                LogFileUtils.e(TAG,"SDK-缓存清理-页高第" + num + "次接受数据："+ ByteUtil.toHexLog(recData)+"是否成功："+whetherTheCheckIsPassed);
                if (whetherTheCheckIsPassed) {
                    return 0;
                }
            }

            //发送
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            LogFileUtils.e(TAG,"SDK-页高第"+num+"次-发送数据："+ ByteUtil.toHexLog(send));

            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A fresh reply goes through the same fault checks and success match as the waiting
            // one above.
            if (!isTimeOut) {
                inputStream.read(recData);
                LogFileUtils.e(TAG,"SDK-页高第"+num+"次接受数据："+ ByteUtil.toHexLog(recData));
                if (mPrintCallback != null) {
                    if (sCancelJob) {
                        if (DataProcessWifi.exceptionHanding(recData)) {
                            return -3;
                        }
                    } else {
                        if (DataProcessWifi.exceptionHandingWithCallback(recData, mPrintCallback)) {
                            return -3;
                        }
                    }
                } else {
                    if (DataProcessWifi.exceptionHanding(recData)) {
                        return -3;
                    }
                }
                boolean whetherTheCheckIsPassed = DataCheckWiFi.isContainData(recData, success);
                LogFileUtils.e(TAG,"SDK-页高第"+num+"次接受数据-是否校验成功："+whetherTheCheckIsPassed);
                if (whetherTheCheckIsPassed) {
                    return 0;
                } else {
                    // A non-success reply is zeroed and the frame resent on the next attempt.
                    clearCatch(recData);
                }
            } else {
                continue;
            }
        }
        return -1;
    }

    /**
     * 请求接受超时异常处理+友好提示
     *
     * @param outputStream       指令发送输出流
     * @param inputStream        数据接收输入流
     * @param mPrintCallback     回调执行
     * @param recData            数据接收容器
     * @param send               发送的指令
     * @param success            接收成功时指令
     * @param refuse             拒绝接收指令
     * @return 执行状态 0成功-1超时返回-2拒绝-3异常或故障-4忙碌
     * @throws IOException void
     */
    private static int repeatRequestAndTimeoutWithExceptionProcessing
    (OutputStream outputStream, InputStream inputStream, PrintCallback mPrintCallback,
     byte[] recData, byte[] send,
     byte[] success, byte[] refuse) throws IOException {
        // Unlike the page loops, there is no check for waiting data before sending. A reply that
        // matches nothing is not zeroed here; the next attempt's clearCatchStream resets the
        // buffer first.
        for (int num = 0; num < sRepeatRequestCounts; num++) {
            //请求接受超时，重发num
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            LogFileUtils.e(TAG,"SDK-功能测试-总开始发送："+ ByteUtil.toHexLog(send));

            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                // A cancelled job or a missing callback uses the silent fault check. Either way a
                // flagged reply ends the call with -3.
                if (mPrintCallback != null) {
                    if (sCancelJob) {
                        if (DataProcessWifi.exceptionHanding(recData)) {
                            return -3;
                        }
                    } else {
                        if (DataProcessWifi.exceptionHandingWithCallback(recData, mPrintCallback)) {
                            return -3;
                        }
                    }
                } else {
                    if (DataProcessWifi.exceptionHanding(recData)) {
                        return -3;
                    }
                }
                boolean whetherTheCheckIsPassed = DataCheckWiFi.isContainData(recData, success);
                LogFileUtils.e(TAG,"SDK-功能测试-总开始接受："+ ByteUtil.toHexLog(recData)+"--是否成功："+whetherTheCheckIsPassed);
                if (whetherTheCheckIsPassed) {
                    return 0;
                } else if (DataCheckWiFi.isContainData(recData, refuse)) {
                    return -2;
                } else if (DataCheckWiFi.isContainData(recData, InstructionSetWiFi.getInstance().getPrinterIsBusy()))
                    return -4;
            } else {
                continue;
            }
        }
        return -1;
    }

    /**
     * 重复请求+其它情况处理
     *
     * @param outputStream       指令发送输出流
     * @param inputStream        数据接收输入流
     * @param mPrintCallback     回调执行
     * @param recData            数据接收容器
     * @param send               发送的指令
     * @param success            接收成功时指令
     * @param refuse             拒绝接收指令
     * @return 执行状态 0成功-1超时返回-3异常或故障
     * @throws IOException void
     */
    private static int repeatRequestAndTimeoutWithRefuseAndExceptionProcessing
    (int requestCounts,
     OutputStream outputStream, InputStream inputStream, PrintCallback mPrintCallback,
     byte[] recData, byte[] send,
     byte[] success, byte[] refuse) throws IOException {
        // Each attempt has three phases: take any reply already waiting, then send and wait for a
        // new one, then react to it. Success returns 0. A refusal pauses 500 ms before the next
        // resend. Any other reply opens a second wait of up to 50 polls for a later success.
        for (int num = 0; num < requestCounts; num++) {
            //判断接受
            if (inputStream.available() > 0) {
                inputStream.read(recData);
                if (mPrintCallback != null) {
                    if (sCancelJob) {
                        if (DataProcessWifi.exceptionHanding(recData)) {
                            return -3;
                        }
                    } else {
                        if (DataProcessWifi.exceptionHandingWithCallback(recData, mPrintCallback)) {
                            return -3;
                        }
                    }
                } else {
                    if (DataProcessWifi.exceptionHanding(recData)) {
                        return -3;
                    }
                }
                boolean whetherTheCheckIsPassed = DataCheckWiFi.isContainData(recData, success);
                LogFileUtils.e(TAG,"SDK-缓存数据-页开始,页结束,总结束接受数据："+ ByteUtil.toHexLog(recData)+"是否成功："+whetherTheCheckIsPassed);
                if (whetherTheCheckIsPassed) {
                    return 0;
                }
            }
            //发送指令
            //请求接受超时，重发num
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            // These checks only choose a log message; the frame being sent does not change the
            // control flow.
            if (DataCheckWiFi.isContainData(send, InstructionSetWiFi.getInstance().startPagePrint())) {
                LogFileUtils.e(TAG,"SDK-功能测试-第" + num + "次-发送-页开始-数据:"+ ByteUtil.toHexLog(send));
            }
            if (DataCheckWiFi.isContainData(send, InstructionSetWiFi.getInstance().endPagePrint())) {
                LogFileUtils.e(TAG,"SDK-功能测试-第" + num + "次-发送-页结束-数据:"+ ByteUtil.toHexLog(send));
            }
            if (DataCheckWiFi.isContainData(send, InstructionSetWiFi.getInstance().endPrint())) {
                LogFileUtils.e(TAG,"SDK-功能测试-第" + num + "次-发送-总结束-数据:"+ ByteUtil.toHexLog(send));
            }

            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                // Reply-side logging only; matching against success and refuse happens further
                // down.
                if (DataCheckWiFi.isContainData(recData, InstructionSetWiFi.getInstance().allowPagePrint())) {
                    LogFileUtils.e(TAG,"SDK-功能测试-第" + num + "次-接受-页开始-数据:"+ ByteUtil.toHexLog(recData));
                }
                if (DataCheckWiFi.isContainData(recData, InstructionSetWiFi.getInstance().allowEndPagePrint())) {
                    LogFileUtils.e(TAG,"SDK-功能测试-第" + num + "次-接受-页结束-数据:"+ ByteUtil.toHexLog(recData));
                }
                if (DataCheckWiFi.isContainData(recData, InstructionSetWiFi.getInstance().allowEndPrint())) {
                    LogFileUtils.e(TAG,"SDK-功能测试-第" + num + "次-接受-总结束-数据:"+ ByteUtil.toHexLog(recData));
                }
                // An error header is only logged here; the fault checks below decide whether the
                // call returns -3.
                if(DataCheckWiFi.isContainVariableData(recData, InstructionSetWiFi.ISERROR_HEAD)){
                    LogFileUtils.e(TAG,"SDK-打印出错："+ ByteUtil.toHexLog(recData));
                }
                if (mPrintCallback != null) {
                    if (sCancelJob) {
                        if (DataProcessWifi.exceptionHanding(recData)) {
                            return -3;
                        }
                    } else {
                        if (DataProcessWifi.exceptionHandingWithCallback(recData, mPrintCallback)) {
                            return -3;
                        }
                    }
                } else {
                    if (DataProcessWifi.exceptionHanding(recData)) {
                        return -3;
                    }
                }
                if (DataCheckWiFi.isContainData(recData, success)) {
                    return 0;
                } else if (DataCheckWiFi.isContainData(recData, refuse)) {
                    // A refusal clears the buffer and sleeps half a second before the next
                    // attempt. A printer that keeps refusing therefore costs about one second per
                    // attempt, and the call ends with -1.
                    clearCatch(recData);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On an unknown reply, keep listening for up to about half a second instead of
                    // resending at once. Every reply read here is fault-checked, and one with the
                    // success pattern returns 0; otherwise the outer loop resends.
                    clearCatch(recData);
                    for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                        //判断接受
                        if (inputStream.available() > 0) {
                            // Reads in this inner wait overwrite the buffer from index 0 without
                            // zeroing between them; the fault checks and success match then look
                            // at the result.
                            inputStream.read(recData);
                            if (mPrintCallback != null) {
                                if (sCancelJob) {
                                    if (DataProcessWifi.exceptionHanding(recData)) {
                                        return -3;
                                    }
                                } else {
                                    if (DataProcessWifi.exceptionHandingWithCallback(recData, mPrintCallback)) {
                                        return -3;
                                    }
                                }
                            } else {
                                if (DataProcessWifi.exceptionHanding(recData)) {
                                    return -3;
                                }
                            }
                            boolean whetherTheCheckIsPassed = DataCheckWiFi.isContainData(recData, success);
                            LogFileUtils.e(TAG,"SDK-完成后清理缓存-页开始,页结束,总结束"
                                    + "第" + num + "次接受数据："+ ByteUtil.toHexLog(recData)+"是否成功："+whetherTheCheckIsPassed);
                            if (whetherTheCheckIsPassed) {
                                return 0;
                            }
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }else {
                // Timeout branch: logs which frame went unanswered, then moves straight to the
                // next attempt without the refusal pause.
                if (DataCheckWiFi.isContainData(send, InstructionSetWiFi.getInstance().startPagePrint())) {
                    LogFileUtils.e(TAG,"SDK-功能测试-第" + num + "次-发送-页开始-超时退出");
                }
                if (DataCheckWiFi.isContainData(send, InstructionSetWiFi.getInstance().endPagePrint())) {
                    LogFileUtils.e(TAG,"SDK-功能测试-第" + num + "次-发送-页结束-超时退出");
                }
                if (DataCheckWiFi.isContainData(send, InstructionSetWiFi.getInstance().endPrint())) {
                    LogFileUtils.e(TAG,"SDK-功能测试-第" + num + "次-发送-总结束-超时退出");
                }
                continue;
            }
        }
        // Reached after requestCounts attempts without success or a flagged fault.
        LogFileUtils.e(TAG,"SDK-功能测试-获取超时退出");
        return -1;

    }

    /**
     * 请求接受超时或其它情况处理
     *
     * @param outputStream 指令发送输出流
     * @param inputStream  数据接收输入流
     * @param recData      数据接收容器
     * @param send         发送的指令
     * @param callback     回调类
     * @return 接收到的数据
     * @throws IOException void
     */
    public static byte[] repeatRequestAndTimeoutOrOtherProcessing
    (OutputStream outputStream, InputStream inputStream,
     byte[] recData, byte[] send,
     byte[] judge,
     Callback callback, boolean isRegisteredElectricityChange) throws IOException {
        // Matches judge with isContainVariableData rather than isContainData, and retries up to
        // the shared attempt count. The caller gets either a matching reply or an all-zero buffer.
        for (int num = 0; num < sRepeatRequestCounts; num++) {
            //请求接受超时，重发num
            clearCatchStream(inputStream, recData);
            outputStream.write(send);
            boolean isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                inputStream.read(recData);
                // Electricity processing sees every reply read, before the header check decides
                // whether to keep it.
                if (isRegisteredElectricityChange) {
                    DataProcessWifi.electricityChangeProcess(recData, callback);
                }
                if (DataCheckWiFi.isContainVariableData(recData, judge)) {
                    return recData;
                } else {
                    clearCatch(recData);
                }
            } else {
                continue;
            }
        }
        return recData;
    }

    /**
     * 获取打印机历史发送指令
     *
     * @param outputStream         指令发送输出流
     * @param inputStream          数据接收输入流
     * @param callback             回调执行
     * @param isElectricityChanged 是否处理电量变化
     * @return 拼接后的历史数据
     * @throws IOException void
     */
    public static byte[] repeatRequestAndTimeoutProcessingHistory
    (OutputStream outputStream, InputStream inputStream,
     Callback callback, boolean isElectricityChanged) throws IOException {
        // Replies are collected here and joined only when the pass header arrives.
        List<byte[]> historyList = new ArrayList<>();//数据容器
        byte[] historyByte = new byte[0];//返回数据容器
        // Ten zero bytes; a reply that DataCheckWiFi finds to contain this run counts as empty.
        byte[] nullByteArray = new byte[10];
        // The packet index starts at 1 and goes into the frame as (byte) i, so only its low eight
        // bits are sent.
        int i = 1;//包编号
        // Adds the length of every reply received, including empty ones that are not kept. The
        // joined array can therefore be longer than the kept packets and end in zero bytes.
        int lennum = 0;//接受包的Total Length
        int nullNum = 0;//空数据包次数
        final byte checkSum = (byte) 0x52;
        byte ipByte = InstructionSetWiFi.getInstance().getIpByte();

        // The loop ends in two ways: on a reply carrying the pass header, or after two empty or
        // unrecognised replies in a row. In the second case nothing has been copied and an empty
        // array is returned.
        implement:
        while (nullNum < 2) {
            // The frame's check byte is the XOR of bytes 2 through 5: the IP byte, 0x52, 0x01 and
            // the index. Example: IP byte 0x10 and index 1 give 0x10 ^ 0x52 ^ 0x01 ^ 0x01 = 0x42.
            byte[] send = new byte[]{(byte) 0x57, (byte) 0x46, ipByte, checkSum, (byte) 0x01, (byte) i,
                    (byte) (ipByte ^ checkSum ^ (byte) i ^ (byte) 0x01), (byte) 0xaa, (byte) 0xaa};
            //发送数据包的命令
            byte[] recData = repeatRequestAndTimeoutSingleStripProcessingHistory(outputStream, inputStream,
                    send,
                    callback,
                    isElectricityChanged);


            LogFileUtils.e(TAG,"SDK-功能测试-获取打印机历史记录-获取完成后返回数据："+ ByteUtil.toHexLog(recData));
            lennum += recData.length;
            // A data packet is kept, resets the empty count and advances the index, so the next
            // pass asks for the next packet.
            if (DataCheckWiFi.isContainVariableData(recData, InstructionSetWiFi.GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER)) {
                historyList.add(recData);
                i++;
                nullNum = 0;
            } else if (DataCheckWiFi.isContainData(recData, InstructionSetWiFi.GET_HISTORY_PRINTING_RETURN_PASS_HEADER)) {
                historyList.add(recData);
                int position = 0;
                historyByte = new byte[lennum];
                for (int j = 0; j < historyList.size(); j++) {
                    int length = historyList.get(j).length;
                    System.arraycopy(historyList.get(j), 0, historyByte, position, length);
                    position += length;
                }
                break implement;
            } else if (DataCheckWiFi.isContainData(recData, nullByteArray)) {
                nullNum++;
            } else {
                // An unrecognised reply is kept but the index is not advanced, so the same packet
                // is requested again on the next pass. It counts like an empty reply toward ending
                // the loop.
                historyList.add(recData);
                nullNum++;
            }
        }
        return historyByte;
    }

    /**
     * 重复请求超时接收
     *
     * @param outputStream         指令发送输出流
     * @param inputStream          数据接收输入流
     * @param send                 发送的指令
     * @param callback             回调执行
     * @param isElectricityChanged 是否处理电量变化
     * @return 接收到的数据
     * @throws IOException void
     */
    public static byte[] repeatRequestAndTimeoutSingleStripProcessingHistory
    (OutputStream outputStream, InputStream inputStream,
     byte[] send,
     Callback callback, boolean isElectricityChanged) throws IOException {
        // This 20-byte zero array is returned when every attempt times out.
        byte[] recData = new byte[20];//数据容器
        boolean isTimeOut;
        // Unlike the other loops, no clearCatchStream runs before the write, so any bytes already
        // waiting are read as part of this reply.
        for (int num = 0; num < sRepeatRequestCounts; num++) {
            outputStream.write(send);
            LogFileUtils.e(TAG,"SDK-功能测试-获取打印机历史记录-发送数据："+ ByteUtil.toHexLog(send));
            isTimeOut = true;
            for (int timeNum = 0; timeNum < TIME_OUT; timeNum++) {
                if (inputStream.available() > 0) {
                    isTimeOut = false;
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isTimeOut) {
                // The array is sized to the count available() reports once data is seen. Bytes
                // arriving after that stay in the stream for the next packet request.
                recData = new byte[inputStream.available()];
                LogFileUtils.e(TAG,"SDK-功能测试-获取打印机历史记录-获取数据："+ ByteUtil.toHexLog(send));
                inputStream.read(recData);
                if (isElectricityChanged) {
                    DataProcessWifi.electricityChangeProcess(recData, callback);
                }
                // The first reply of any content is returned; the history loop decides what kind
                // of packet it is.
                return recData;
            }
        }
        return recData;
    }


    /***
     * 通讯前清理缓存
     *
     * @param inputStream
     * @param recData
     */
    public static void clearCatchStream(InputStream inputStream, byte[] recData) throws IOException {
        // Drains pending input with one read of at most recData.length bytes before a request;
        // pending bytes beyond that stay in the stream.
        int size = recData.length;
        if (inputStream.available() > 0) {
            inputStream.read(recData);
            byte[] head = new byte[]{Constant.FRAME_HEADER_WIFI, Constant.FRAME_HEADER_TAIL_WIFI};
            byte[] tail = new byte[]{(byte) 0xaa, (byte) 0xaa};
            // Pending bytes holding both the head pair and the 0xaa 0xaa trailer stay in recData.
            // Otherwise, and when nothing is pending, the array is zeroed so stale bytes cannot
            // match a pattern.
            if (DataCheckWiFi.isContainData(recData, head) && DataCheckWiFi.isContainData(recData, tail)) {
                return;
            } else {
                for (int i = 0; i < size; i++) {
                    recData[i] = (byte) 0;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                recData[i] = (byte) 0;
            }
        }
    }

    /***
     * 清理的方法
     * @param recData
     */
    private static void clearCatch(byte[] recData) {
        // Zeroes the array in place. The loops need this because read writes only from index 0 for
        // as many bytes as arrive and leaves later positions unchanged.
        int size = recData.length;
        for (int i = 0; i < size; i++) {
            recData[i] = (byte) 0;
        }
    }

}
