/*
 * Builds command frames for a label printer, writes them to a caller-supplied OutputStream and
 * waits on the matching InputStream for a reply, which it classifies by byte patterns. Each public
 * command method either builds a frame inline or takes one from Constant or DataGenerator. An
 * inline frame is the sync pair 0x55 0x55, a key, a length, the parameters, an XOR checksum of
 * key, length and parameters, and the tail 0xAA 0xAA. The method then hands the frame and a fresh
 * receive buffer to one of the shared retry loops lower down. Those loops drain stale input with
 * clearCatchStream, write, poll available() every 10 ms, read, optionally pass the reply to
 * DataProcess for battery or fault handling, and match it with DataCheck, retrying up to a fixed
 * count. The command methods catch IOException and return their initial value (-1, false or the
 * receive buffer), and the static sRepeatRequestCounts and volatile sCancelJob are the only state
 * shared across calls.
 */
package com.melbebex.www.jcprintersdk.data;

import android.text.TextUtils;
import android.util.Log;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Every member is static and both streams come in as arguments; nothing in the class opens or
 * closes them.
 */
public class DataSend {

    private static final String TAG = "DataSend";

    /**
     * Attempt count for most retry loops. Each attempt writes the frame once and waits up to
     * TIME_OUT polls, so ten attempts hold a silent printer's caller for roughly 5 seconds (10 ×
     * 50 × 10 ms).
     */
    private static int sRepeatRequestCounts = 10; // 重复发送次数
    /**
     * Number of 10 ms polls of available() after each write, about 500 ms per attempt before the
     * frame is written again.
     */
    private static final int TIME_OUT = 50;  // 超时时间 单位：10ms

    /**
     * Read by the print-job loops: while it is set and a PrintCallback is present, fault replies
     * go through DataProcess.exceptionHanding instead of the callback variant. It is volatile, so
     * a write from another thread is seen at the next check.
     */
    public static volatile boolean sCancelJob = false;   // 取消打印任务

    //查询打印机是否繁忙
    public static int queryPrinterIsBusyInstructionSend(OutputStream outputStream, InputStream inputStream, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20];
        int result = -1;
        try {
            // Maps the free/busy reply: 0 when PRINTER_IS_FREE appears, -3 when PRINTER_IS_BUSY
            // appears (success is tested first), and -1 after ten attempts with neither or when
            // the stream throws.
            result = repeatRequestAndTimeoutProcessing(outputStream, inputStream, receive,
                    Constant.PRINTER_FREE, Constant.PRINTER_IS_FREE, Constant.PRINTER_IS_BUSY, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 获取链接数据
    public static byte[] getConnectData(OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[20];   // 默认大小为20存放链接放回数据
        try {
            // Returns the buffer from the first attempt that received any bytes, with no content
            // check; after ten silent attempts it is the zeroed 20-byte buffer, so the caller must
            // judge by content.
            receive = repeatRequestAndTimeoutProcessing(outputStream, inputStream, receive, Constant.CONNECT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    // 连接打印机
    public static int printerConnectInstructionSend(OutputStream outputStream, InputStream inputStream, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20]; // 默认大小为20存放链接放回数据
        int result = -1;
        try {
            // Connect handshake: 0 when CONNECTED or FIRM_ERRORS is seen, -3 on DISCONNECT, and -1
            // on PRINTER_IS_BUSY, on timeout and on IOException, so busy and silence share one
            // code.
            result = repeatRequestAndTimeoutWithRefuseProcessingForConnect(outputStream, inputStream,
                    receive, Constant.CONNECT, Constant.CONNECTED, Constant.DISCONNECT, Constant.PRINTER_IS_BUSY, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 打印机张标定位校准指令生成及发送
     * @param locateState
     * @param outputStream
     * @param inputStream
     * @return  设置结果 0：成功 -1：失败 -2：不支持 -3：繁忙
     */
    public static int printerLabelPositioningCalibrationSetterInstructionSend(final int locateState, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isElectricityCallback) {
        // Eight-byte setter frame: sync pair, key, length 1, one parameter byte, checksum, tail
        // pair. Only the low 8 bits of locateState are sent.
        byte[] data = new byte[8];

        data[0] = (byte) 0x55;            // 同步头  0x55 0x55
        data[1] = (byte) 0x55;
        data[2] = (byte) 0x8e;   // 设置张标的定位方法
        data[3] = (byte) 0x01;
        data[4] = (byte) locateState;    // 参数 1 一个自定义参数
        // For locateState 1 the checksum is 0x8e ^ 0x01 ^ 0x01 = 0x8e; for 2 it is 0x8d.
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);          //校验码（键值+长度+参数）
        data[6] = (byte) 0xaa;       //结束码 0xAA 0xAA
        data[7] = (byte) 0xaa;

        byte[] receive = new byte[30];
        int result = -1;
        try {
            // Returns 0 on CALIBRATION_SUCCESS, -1 on CALIBRATION_FAIL or when all attempts pass,
            // -2 when the printer answers not supported and -3 when it answers busy.
            result = repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive,
                    data, Constant.CALIBRATION_SUCCESS, Constant.CALIBRATION_FAIL, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 打印速度设置指令发送
     *
     * @param inputLevel
     * @param outputStream
     * @param inputStream
     * @return 设置结果 0：成功 其他：失败
     */
    public static int printerSpeedSetterInstructionSend(final int inputLevel, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isElectricityCallback) {
        byte[] data = new byte[8];

        data[0] = (byte) 0x55;            // 同步头  0x55 0x55
        data[1] = (byte) 0x55;
        data[2] = (byte) 0x22;              // 设置打印机打印速度
        data[3] = (byte) 0x01;
        data[4] = (byte) inputLevel;         // 参数 1 一个自定义参数（打印速度）
        // Speed level 3 gives 0x22 ^ 0x01 ^ 0x03 = 0x20.
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);    //校验码（键值+长度+参数）
        data[6] = (byte) 0xaa;                 //结束码 0xAA 0xAA
        data[7] = (byte) 0xaa;

        byte[] receive = new byte[20];
        int result = -1;
        try {
            // Same codes as the calibration setter: 0 success, -1 refused or no matching reply, -2
            // not supported, -3 busy.
            result = repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive,
                    data, Constant.SET_PRINT_SPEED_SUCCESS, Constant.SET_PRINT_SPEED_REFUSE, callback, isElectricityCallback);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }


    /**
     * 打印速度获取指令发送
     *
     * @param outputStream
     * @param inputStream
     * @return 数据集合
     */
    public static int printerSpeedGetterInstructionSend(OutputStream outputStream, InputStream inputStream, final byte[] type, final int size, Callback callback, boolean isElectricityCallback) {
        byte[] data = new byte[20];
        int result = -1;
        try {
            // The query frame for info type 2 comes from DataGenerator. The 15-attempt overload
            // matches the reply against type and size, and checkPrinterInfo decodes it with index
            // 1. In the three int getters here the checker index is one less than the query type.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(2);
            byte[] receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, data, generate, type, size, callback, isElectricityCallback);
            result = DataCheck.checkPrinterInfo(1, receive);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 打印机密度设置指令生成
     *
     * @param inputLevel
     * @param outputStream
     * @param inputStream
     * @return 设置结果 0：成功 其他：失败
     */
    public static int printerDensitySetterInstructionSend(final int inputLevel, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isElectricityCallback) {
        // The cast binds before the comparison, so the test is on the low byte. Level 3 stays
        // 0x03; level -2 gives 0xff - 2 + 1 = 254, byte 0xFE; level 0 fails the > 0 test and gives
        // 0xff + 0 + 1 = 256, which casts to 0x00.
        byte iL = (byte) inputLevel > 0 ? (byte) inputLevel : (byte) (0xff + inputLevel + 0x01); //取补码
        byte[] data = new byte[8];

        data[0] = (byte) 0x55;            // 同步头  0x55 0x55
        data[1] = (byte) 0x55;

        data[2] = (byte) 0x21;              // 设置打印机打印密度
        data[3] = (byte) 0x01;
        data[4] = iL;          // 参数 1 一个自定义参数（打印密度）
        // With level -2 (0xFE): 0x21 ^ 0x01 ^ 0xFE = 0xDE.
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);    //校验码（键值+长度+参数）
        data[6] = (byte) 0xaa;                 //结束码 0xAA 0xAA
        data[7] = (byte) 0xaa;

        byte[] receive = new byte[20];
        int result = -1;
        try {
            // Returns 0, -1, -2 or -3 by the same rule as the other setters.
            result = repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive,
                    data, Constant.SET_PRINT_DENSITY_SUCCESS, Constant.SET_PRINT_DENSITY_REFUSE, callback, isElectricityCallback);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 允许打印清除指令发送
     *
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return 0：成功 -1：失败 -3：异常
     */
    public static int allowPrintClearInstructionSend(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] receive = new byte[20];
        int result = -1;
        try {
            // Goes through the PrintCallback loop: a fault reply reported by DataProcess gives -3,
            // ALLOW_PRINT_CLEAR_SUCCESS gives 0, and a printer that never confirms gives -1.
            result = repeatRequestAndTimeoutProcessing(outputStream, inputStream, callback, receive, Constant.ALLOW_PRINT_CLEAR, Constant.ALLOW_PRINT_CLEAR_SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 打印机当前密度查询指令发送
     *
     * @param outputStream
     * @param inputStream
     * @return
     */
    public static int printerDensityGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20]; // 默认大小为20 可以根据需要进行修改
        int result = -1;
        try {
            // Info type 1, decoded with checker index 0. When no reply matched, the array handed
            // to checkPrinterInfo is normally zero-filled.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(1);
            byte[] resultData = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
            result = DataCheck.checkPrinterInfo(0, resultData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 标签类型设置
     *
     * @param inputLevel
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return 设置结果 0：成功 -1：失败 -2：不支持 -3：繁忙
     */
    public static int printerLabelSetterInstructionSend(final int inputLevel, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isElectricityCallback) {

        byte[] data = new byte[8];

        data[0] = (byte) 0x55;            // 同步头  0x55 0x55
        data[1] = (byte) 0x55;
        data[2] = (byte) 0x23;              // 设置打印机张标类型
        data[3] = (byte) 0x01;
        data[4] = (byte) inputLevel;         // 参数 1 一个自定义参数（张标类型）
        // Label type 1 gives 0x23 ^ 0x01 ^ 0x01 = 0x23.
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);    //校验码（键值+长度+参数）
        data[6] = (byte) 0xaa;                 //结束码 0xAA 0xAA
        data[7] = (byte) 0xaa;

        byte[] receive = new byte[20];
        int result = -1;
        try {
            result = repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive,
                    data, Constant.SET_LABEL_TYPE_SUCCESS, Constant.SET_LABEL_TYPE_REFUSE, callback, isElectricityCallback);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 发送固件数据包
     *
     * @param packageData 固件数据包
     * @param outputStream
     * @param inputStream
     * @return 打印机返回的数据
     */
    public static byte[] updateDeviceSoftwareVersionInstructionSend(final byte[] packageData, OutputStream outputStream, InputStream inputStream) {

        byte[] receive = new byte[20];
        try {
            // Writes the whole firmware packet in one write and returns the first chunk read back
            // without a pattern check, leaving the reply for the caller to judge. Each silent
            // attempt writes the same packet again.
            receive = repeatRequestAndTimeoutProcessing(outputStream, inputStream, receive, packageData);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return receive;
    }

    /**
     * 标签类型查询
     *
     * @param outputStream
     * @param inputStream
     * @return 返回查询结果
     */
    public static int printerLabelGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20]; // 默认大小为20 可以根据需要进行修改
        int result = -1;
        try {
            // Info type 3, decoded with checker index 2.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(3);
            byte[] resultData = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
            result = DataCheck.checkPrinterInfo(2, resultData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 打印机自动关机时间设置
     *
     * @param inputLevel
     * @param outputStream
     * @param inputStream
     * @return 设置结果 0：成功 其他：失败
     */
    public static int printerAutoShutDownTimeSetterInstructionSend(final int inputLevel, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isElectricityCallback) {
        byte[] data = new byte[8];

        data[0] = (byte) 0x55;            // 同步头  0x55 0x55
        data[1] = (byte) 0x55;
        data[2] = (byte) 0x27;              // 设置自动关机
        data[3] = (byte) 0x01;
        data[4] = (byte) inputLevel;         // 参数 1 一个自定义参数
        // Parameter 2 gives 0x27 ^ 0x01 ^ 0x02 = 0x24.
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);    //校验码（键值+长度+参数）
        data[6] = (byte) 0xaa;                 //结束码 0xAA 0xAA
        data[7] = (byte) 0xaa;

        byte[] receive = new byte[20];
        int result = -1;
        try {
            result = repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive,
                    data, Constant.SET_AUTO_SHUT_DOWN_TIME_SUCCESS, Constant.SET_AUTO_SHUT_DOWN_TIME_REFUSE, callback, isElectricityCallback);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 自动关机时间查询
     *
     * @param outputStream
     * @param inputStream
     * @return
     */
    public static byte[] printerAutoShutDownTimeGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20]; // 默认大小为20 可以根据需要进行修改
        try {
            // Unlike the int getters, this returns the raw reply undecoded. It may hold the type
            // header, a not-supported or busy reply, or zeros once the 15 attempts are used up.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(7);
            receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    /**
     * 打印机语言设置
     *
     * @param inputLevel
     * @param outputStream
     * @param inputStream
     * @return 设置是否成功
     */
    public static boolean printerLanguageSetterInstructionSend(final int inputLevel, OutputStream outputStream, InputStream inputStream, Callback callback, boolean isElectricityCallback) {
        byte[] data = new byte[8];

        data[0] = (byte) 0x55;            // 同步头  0x55 0x55
        data[1] = (byte) 0x55;
        data[2] = (byte) 0x26;              // 设置打印机语言
        data[3] = (byte) 0x01;
        data[4] = (byte) inputLevel;         // 参数 1 一个自定义参数
        // Language 1 gives 0x26 ^ 0x01 ^ 0x01 = 0x26.
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);    //校验码（键值+长度+参数）
        data[6] = (byte) 0xaa;                 //结束码 0xAA 0xAA
        data[7] = (byte) 0xaa;

        byte[] receive = new byte[20];
        boolean result = false;
        try {
            // This overload returns true only on SET_LANGUAGE_TYPE_SUCCESS. Any other reply, a
            // refusal included, is cleared and the frame is written again, so a printer that keeps
            // refusing uses all ten attempts before false comes back.
            result = repeatRequestAndTimeoutProcessing(outputStream, inputStream, receive,
                    data, Constant.SET_LANGUAGE_TYPE_SUCCESS, callback, isElectricityCallback);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 打印机语言查询
     *
     * @param outputStream
     * @param inputStream
     * @return
     */
    public static byte[] printerLanguageGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20]; // 默认大小为20 可以根据需要进行修改
        try {
            // Info type 6, returned raw.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(6);
            receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }


    /**
     * 重置参数
     *
     * @param outputStream
     * @param inputStream
     * @return 重置成功返回0 其他失败
     */
    public static int printerResetSetterInstructionSend(OutputStream outputStream, InputStream inputStream, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20];
        int result = -1;
        try {
            // The reset frame is a fixed constant; the result follows the same 0 / -1 / -2 / -3
            // rule as the setters.
            result = repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive,
                    Constant.SET_PRINTER_RESET, Constant.SET_RESET_SUCCESS, Constant.SET_RESET_REFUSE, callback, isElectricityCallback);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }


    /**
     * 打印机配网设置
     * @param outputStream
     * @param inputStream
     * @param wifiName
     * @param wifiPassword
     * @param callback
     * @param isElectricityCallback
     * @return
     */
    public static int printerSetterWifiNameAndWifiPasswordSend(OutputStream outputStream, InputStream inputStream, String wifiName, String wifiPassword, Callback callback, boolean isElectricityCallback) {
        // One 40-byte buffer serves both the configuration step and the address query. The query
        // loop replaces its local reference with an array sized to available() once bytes arrive.
        byte[] receive = new byte[40];
        int result = -1;
        // A null or empty network name returns -1 before anything is written. A null or empty
        // password is allowed and yields the shorter frame with no password field.
        if (wifiName == null || wifiName.isEmpty()) {
            return result;
        }
        try {
            byte[] generateData = generateVariableInstructionData(Constant.SET_PRINTER_WIFI_NAME_AND_PASSWORD_HEADER, wifiName, wifiPassword);
            // 指令中含有密码 只记录长度
            LogFileUtils.e(TAG, "SDK-功能测试-生成发送打印机配网指令：" + generateData.length);
            // Codes from the configuration step: 0 accepted, -1 refused or no reply, -2 not
            // supported, -3 busy.
            result = repeatRequestAndTimeoutWithRefuseProcessing(outputStream, inputStream, receive,
                    generateData, Constant.SET_PRINTER_WIFI_NAME_AND_PASSWORD_SUCCESS, Constant.SET_PRINTER_WIFI_NAME_AND_PASSWORD_FAIL, callback, isElectricityCallback);
            if (result == 0) {
                try {
                    // Waits 5 seconds before polling for an address; an interrupt during the wait
                    // returns -1 without querying.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return -1;
                }
                boolean b = repeatRequestAndTimeoutWithRefuseProcessingToWifi(outputStream, inputStream, true, receive,
                        Constant.GET_PRINTER_WIFI_IP, Constant.GET_PRINTER_WIFI_IP_RETURN_HEADER, callback, isElectricityCallback);
                return b ? 0 : -1;
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            return -1;
        }

        // Reached only when configuration did not return 0; the -2 branch, the -3 branch and the
        // final return all give result unchanged.
        if (result == -2) {
            return -2;
        }
        if (result == -3) {
            return -3;
        }

        return result;
    }


    /**
     * 获取打印机软件版本信息 通用版本
     *
     * @param outputStream
     * @param inputStream
     * @param type
     * @param size
     * @return
     */
    public static byte[] printerSoftWareVersionGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20]; // 默认大小为20 可以根据需要进行修改
        try {
            // Info type 9, returned raw for the caller to parse.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(9);
            receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }


    /**
     * 获取打印机电量信息 通用版本
     *
     * @param outputStream
     * @param inputStream
     * @param type
     * @param size
     * @return
     */
    public static byte[] printerElectricityGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20]; // 默认大小为20 可以根据需要进行修改
        try {
            // Info type 10, returned raw. With isElectricityCallback set, the same reply is also
            // passed to DataProcess.electricityChangeProcess before matching.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(10);
            receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    /**
     * 获取打印机序列号 通用版本
     *
     * @param outputStream
     * @param inputStream
     * @param type
     * @param size
     * @return
     */
    public static byte[] printerSnGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20]; // 默认大小为20 可以根据需要进行修改
        try {
            // Info type 11, returned raw through the 15-attempt fixed-size matcher.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(11);
            receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    /**
     * 获取打印机硬件版本信息 通用版本
     *
     * @param outputStream
     * @param inputStream
     * @param type
     * @param size
     * @return
     */
    public static byte[] printerHardWareVersionGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20]; // 默认大小为20 可以根据需要进行修改
        try {
            // Info type 12, returned raw by the same path.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(12);
            receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }


    /**
     * 获取打印机型号名称信息 通用
     *
     * @param outputStream
     * @param inputStream
     * @param type
     * @param size
     * @return
     */
    public static byte[] printerTypeGetterInstructionSend(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20];
        try {
            byte[] generate = DataGenerator.generateGetPrinterInfoType(8);
            // Uses the overload without size, which reads until the buffer holds a frame whose
            // declared length lines up with its tail. It retries sRepeatRequestCounts times
            // instead of 15.
            receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }


    /**
     * 查询打印机是否处于打印状态
     *
     * @param outputStream
     * @param inputStream
     * @return
     */
    public static boolean getPrinterQueryIsFree(OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[30]; // 默认大小为30 可以根据需要进行修改
        try {
            // On IOException or silence the 30-byte buffer is checked as it stands.
            receive = repeatRequestAndTimeoutProcessing(outputStream, inputStream, receive, Constant.PRINTER_FREE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // True only if PRINTER_IS_FREE appears in whatever the buffer holds; a busy reply, a
        // timeout and an exception all give false.
        return DataCheck.isContainData(receive, Constant.PRINTER_IS_FREE);
    }

    /**
     * 获取打印机信息
     *
     * @param out
     * @param in
     * @return
     */
    public static byte[] getPrinterInformation(OutputStream out, InputStream in, Callback callback, boolean isElectricityCallback) {
        // 打印机长度默认索引
        byte[] receive = new byte[80];
        try {
            // Fixed query frame. The variable-length loop accepts the reply once a whole frame
            // sits in the 80-byte buffer and matches GET_PRINTER_INFORMATION_SUCCESS_HEAD, or once
            // it is a not-supported or busy reply.
            receive = repeatRequestAndTimeoutOrOtherProcessing(out, in, receive, Constant.GET_PRINTER_INFORMATION, Constant.GET_PRINTER_INFORMATION_SUCCESS_HEAD, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }


    /**
     * 查询打印机RFID参数
     *
     * @param out
     * @param in
     * @param isElectricityCallback
     * @return
     */
    public static byte[] printerRFIDInfoGetterInstructionSend(OutputStream out, InputStream in, Callback callback, boolean isElectricityCallback) {
        // 打印机长度默认索引
        byte[] receive = new byte[80];
        try {
            // Same variable-length path as the information query, with the RFID header as the
            // match pattern.
            receive = repeatRequestAndTimeoutOrOtherProcessing(out, in, receive, Constant.QUERY_RFID_PARAMETER, Constant.QUERY_RFID_SUCCESS_HEAD, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    /**
     * 获取RFID成功次数
     *
     * @param out
     * @param in
     * @param callback
     * @return
     */
    public static byte[] getPrinterRfidSuccessTimes(OutputStream out, InputStream in, Callback callback, boolean isElectricityCallback) {
        // 打印机长度默认索引
        byte[] receive = new byte[20];
        try {
            // The 20-byte buffer caps the reply: a frame whose declared length puts its tail past
            // index 19 never passes the completeness scan and ends as a timeout.
            receive = repeatRequestAndTimeoutOrOtherProcessing(out, in, receive, Constant.GET_PRINTER_RFID_SUCCESS_TIMES, Constant.GET_PRINTER_RFID_SUCCESS_TIMES_HEADER, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    /**
     * 获取批量打印历史记录
     *
     * @param out
     * @param in
     * @return
     */
    public static byte[] printerPrintingHistorySend(OutputStream out, InputStream in, Callback callback, boolean isElectricityCallback) {
        // Starts empty, so a caught IOException returns a zero-length array.
        byte[] receive = new byte[0];
        try {
            receive = repeatRequestAndTimeoutProcessingHistory(out, in, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    /**
     * 获取打印机蓝牙地址
     *
     * @param outputStream
     * @param inputStream
     * @param type
     * @param size
     * @return
     */
    public static byte[] getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20];
        try {
            // Info type 13 through the 15-attempt fixed-size matcher.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(13);
            receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    /**
     * 获取打印机打印模式
     *
     * @param outputStream
     * @param inputStream
     * @param type
     * @param size
     * @param callback
     * @return
     */
    public static byte[] getPrinterPrintMode(OutputStream outputStream, InputStream inputStream, byte[] type, int size, Callback callback, boolean isElectricityCallback) {
        byte[] receive = new byte[20];
        try {
            // Info type 14, handled the same way.
            byte[] generate = DataGenerator.generateGetPrinterInfoType(14);
            receive = repeatRequestAndTimeoutOrOtherProcessing(outputStream, inputStream, receive, generate, type, size, callback, isElectricityCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return receive;
    }

    /**
     * 取消打印任务方法
     *
     * @param outputStream
     * @param inputStream
     * @return
     */
    public static int cancelPrintInstructionSend(OutputStream outputStream, InputStream inputStream) {
        byte[] receive = new byte[30];
        int result = -1;
        try {
            // A null callback sends fault replies only through DataProcess.exceptionHanding.
            // Returns 0 on ALLOW_CANCEL_PRINT_JOB, -3 on a fault reply and -1 after ten attempts;
            // a refusal makes the loop wait 500 ms and write again instead of returning.
            result = repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, outputStream, inputStream, null, receive, Constant.CANCEL_PRINT_JOB, Constant.ALLOW_CANCEL_PRINT_JOB, Constant.REFUSE_CANCEL_PRINT_JOB);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 开始打印指令
     *
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    public static int printStartInstructionSend(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] receive = new byte[30];
        int result = -1;
        try {
            // Returns 0 on ALLOW_START_PRINT, -2 on REFUSE_START_PRINT, -4 on PRINTER_IS_BUSY, -3
            // when DataProcess reports a fault and -1 after ten unanswered attempts.
            result = repeatRequestAndTimeoutWithExceptionProcessing(outputStream, inputStream, callback, receive, Constant.START_PRINT
                    , Constant.ALLOW_START_PRINT, Constant.REFUSE_START_PRINT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 页开始指令
     *
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    public static int printPageStartInstructionSend(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] receive = new byte[30];
        int result = -1;
        try {
            // Uses the default attempt count; the page-end and job-end senders take theirs from
            // the caller.
            result = repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(sRepeatRequestCounts, outputStream, inputStream,
                    callback, receive, Constant.START_PAGE_PRINT, Constant.ALLOW_PAGE_PRINT, Constant.REFUSE_PAGE_PRINT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置页数
     *
     * @param pageNumber
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    public static int printPageNumberInstructionSend(final int pageNumber, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] receive = new byte[30];
        int result = -1;
        try {
            // The page number is split big-endian into two bytes: 300 gives h = 1 and l = 44
            // (0x2C). Values from 0 to 65535 fit; above that the high byte wraps.
            byte h = (byte) (pageNumber / 256);//高位
            byte l = (byte) (pageNumber % 256);//低位
            // 0x07 is key 0x05 XOR length 0x02, so this equals the key ^ length ^ params checksum.
            // For 300 it is 0x01 ^ 0x2C ^ 0x07 = 0x2A.
            byte check = (byte) (h ^ l ^ 0x07);// 校验位
            byte[] data = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x05, (byte) 0x02, h, l, check, (byte) 0xaa, (byte) 0xaa};
            // Succeeds only on RECEIVED_PAGE_NUMBER; a fault reply from DataProcess gives -3, and
            // no confirmation after ten attempts gives -1.
            result = repeatRequestAndTimeoutProcessing(outputStream, inputStream, callback, receive, data, Constant.RECEIVED_PAGE_NUMBER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 打印标签纸标签的实际长度
     * @param imageHeight
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    public static int printPageHeightInstructionSend(final int imageHeight, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] receive = new byte[30];
        int result = -1;
        try {
            // Height 400 splits into high 1 and low 144 (0x90).
            int high = imageHeight / 256;
            int low = imageHeight % 256;
            byte h = (byte) high;//高位
            byte l = (byte) low; //低位
            // 0x11 is 0x13 ^ 0x02 (key and length). For 400 the checksum is 0x11 ^ 0x01 ^ 0x90 =
            // 0x80.
            byte check = (byte) (0x11 ^ h ^ l); //校验位
            byte[] data = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x13, (byte) 0x02, h, l, check, (byte) 0xaa, (byte) 0xaa};
            result = repeatRequestAndTimeoutProcessing(outputStream, inputStream, callback, receive, data, Constant.RECEIVED_PAGE_HEIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     *  发送标签纸的长宽  -- 同时设置页高 页宽
     * @param imageHeight
     * @param imageWidth
     * @param os
     * @param is
     * @param isResult
     * @return
     */
    public static int sendPageHeightWidth(final int imageHeight, final int imageWidth, OutputStream os, InputStream is, PrintCallback isResult) {

        byte[] receive = new byte[30];
        int result = -1;

        try {
            // Same key 0x13 as the height-only frame, but with length 0x04 and four parameter
            // bytes: height high, height low, width high, width low.
            int high = imageHeight / 256;
            int low = imageHeight % 256;

            byte h1 = (byte) high;//高位
            byte l1 = (byte) low; //低位

            int high1 = imageWidth / 256;//

            int low1 = imageWidth % 256;

            byte h2 = (byte) high1; //页宽高位
            byte l2 = (byte) low1; //页宽低位

            // 0x17 is 0x13 ^ 0x04. Height 240 and width 384 give bytes 0x00 0xF0 0x01 0x80 and
            // checksum 0x17 ^ 0x00 ^ 0xF0 ^ 0x01 ^ 0x80 = 0x66.
            byte by = (byte) (0x17 ^ h1 ^ l1 ^ h2 ^ l2); //校验位
            byte[] data = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x13, (byte) 0x04, h1, l1, h2, l2, by, (byte) 0xaa, (byte) 0xaa};
            // Confirmed by the same RECEIVED_PAGE_HEIGHT pattern as the height-only frame.
            result = repeatRequestAndTimeoutProcessing(os, is, isResult, receive, data, Constant.RECEIVED_PAGE_HEIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置打印偏移量
     * @param topMargin
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    public static int printMarginTopInstructionSend(final int topMargin, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] receive = new byte[30];
        int result = -1;
        try {
            int high = topMargin / 256;
            int low = topMargin % 256;
            byte h = (byte) high;
            byte l = (byte) low;
            // 0x1C is 0x1E ^ 0x02. A margin of 10 gives h 0x00, l 0x0A and checksum 0x0A ^ 0x1C =
            // 0x16.
            byte check = (byte) (h ^ l ^ 0x1C);
            byte[] data = new byte[]{(byte) 0x55, (byte) 0x55, (byte) 0x1E, (byte) 0x02, h, l, check, (byte) 0xaa, (byte) 0xaa};
            result = repeatRequestAndTimeoutProcessing(outputStream, inputStream, callback, receive, data, Constant.RECEIVED_MARGIN_TOP_HEIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 打印次数发送
     *
     * @param quantity     打印数量
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    public static int printTimesInstructionSend(final int quantity, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] receive = new byte[30];
        int result = -1;
        try {
            // DataGenerator builds the quantity frame; success requires RECEIVED_PRINT_QUANTITY in
            // the reply.
            result = repeatRequestAndTimeoutProcessing(outputStream, inputStream, callback, receive, DataGenerator.generateSendPrintQuantity(quantity), Constant.RECEIVED_PRINT_QUANTITY);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 页结束指令
     *
     * @param retryTime
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    public static int printPageEndInstructionSend(int retryTime, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] receive = new byte[30];
        int result = -1;
        try {
            // retryTime replaces sRepeatRequestCounts here. An attempt can spend about 500 ms
            // waiting for a first reply and up to 500 ms more for follow-up bytes or after a
            // refusal, so one attempt can take about a second.
            result = repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(retryTime,
                    outputStream, inputStream, callback, receive, Constant.END_PAGE_PRINT,
                    Constant.ALLOW_END_PAGE_PRINT, Constant.REFUSE_END_PAGE_PRINT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 结束指令
     *
     * @param retryTime
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     */
    public static int printEndInstructionSend(int retryTime, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        byte[] receive = new byte[30];
        int result = -1;
        try {
            // Returns 0 on ALLOW_END_PRINT, -3 on a fault reply and -1 once retryTime attempts
            // pass. REFUSE_END_PRINT only causes a 500 ms pause and another write.
            result = repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(retryTime,
                    outputStream, inputStream, callback, receive, Constant.END_PRINT, Constant.ALLOW_END_PRINT, Constant.REFUSE_END_PRINT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    // ------------------------------------------------------ 规范方法 ------------------------------------------------------------

    /**
     * 重复发送与超时处理 向设备发送一条指令 无需确认是否操作成功 只关心读取打印机的数据
     *
     * @param outputStream
     * @param inputStream
     * @param receive      接收数据数组
     * @param send         发送的数据数组
     * @return
     * @throws IOException
     */
    public static byte[] repeatRequestAndTimeoutProcessing(final OutputStream outputStream, final InputStream inputStream, byte[] receive, byte[] send) throws IOException {
        // An attempt ends as soon as any byte is available. The single read(receive) takes only
        // the bytes present at that moment, up to receive.length.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            // Drains a pending reply so the next read belongs to this write. If the drained bytes
            // hold both a 0x55 0x55 pair and a 0xAA 0xAA pair they stay in receive; otherwise
            // receive is zeroed.
            clearCatchStream(inputStream, receive);
            outputStream.write(send);
            LogFileUtils.e(TAG, "SDK-功能测试-发送数据:" + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (inputStream.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readFlag) {
                inputStream.read(receive);
                LogFileUtils.e(TAG, "SDK-功能测试-接受数据:" + ByteUtil.toHexLog(receive));
                // Returns the caller's own array, filled from index 0; bytes past the count read
                // keep their previous content.
                return receive;
            } else {
                LogFileUtils.e(TAG, "SDK-功能测试-未接受数据:" + ByteUtil.toHexLog(receive));
                // Nothing arrived: zeroing here means that after the last silent attempt the
                // caller gets a zeroed buffer, unless clearCatchStream kept a drained frame.
                clearCatch(receive);
            }
        }
        return receive;
    }

    /**
     * Heartbeat variant with a single attempt, the same 500 ms window and a debug-level log of the
     * reply. It returns receive filled from the stream, or zeroed when nothing arrived.
     */
    public static byte[] repeatRequestAndTimeoutProcessingForHeart(OutputStream outputStream, InputStream inputStream, byte[] receive, byte[] send) throws IOException {
        for (int i = 0; i < 1; i++) {
            clearCatchStream(inputStream, receive);
            outputStream.write(send);
            LogFileUtils.e(TAG, "SDK-功能测试-发送心跳：" + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (inputStream.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readFlag) {
                inputStream.read(receive);
                LogFileUtils.d(TAG, "SDK-功能测试-接收心跳：" + ByteUtil.toHexLog(receive));
                return receive;
            } else {
                clearCatch(receive);
            }
        }
        return receive;
    }

    /**
     * 连接接口
     *
     * @param out
     * @param in
     * @param receive
     * @param send
     * @param isResultSuccess
     * @param isResultFail
     * @param isBusy
     * @param callback
     * @param isElectricityCallback
     * @return
     * @throws IOException
     */
    public static int repeatRequestAndTimeoutWithRefuseProcessingForConnect(final OutputStream out, final InputStream in, byte[] receive, byte[] send, byte[] isResultSuccess, byte[] isResultFail, byte[] isBusy, Callback callback, boolean isElectricityCallback) throws IOException {
        // Writes the connect frame up to sRepeatRequestCounts times. Only a reply that matches
        // none of the four patterns is cleared and followed by another write.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearCatchStream(in, receive);
            out.write(send);
            Log.i(TAG, "SDK-功能测试-发送链接指令: " + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (in.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readFlag) {
                in.read(receive);
                Log.i(TAG, "SDK-功能测试-接收链接指令: " + ByteUtil.toHexLog(receive));
                // The battery hook sees every reply before it is classified.
                if (isElectricityCallback) {
                    DataProcess.electricityChangeProcess(receive, callback);
                }
                // Order matters: a reply that holds both the success and the fail pattern counts
                // as success.
                if (DataCheck.isContainData(receive, isResultSuccess)) {
                    return 0;
                }

                if (DataCheck.isContainData(receive, isResultFail)) {
                    return -3;
                }

                if (DataCheck.isContainData(receive, isBusy)) {
                    return -1;
                }

                // FIRM_ERRORS is treated as connected and returns 0, just like the success
                // pattern.
                if (DataCheck.isContainData(receive, Constant.FIRM_ERRORS)) {
                    return 0;
                }
                clearCatch(receive);
            }
        }
        // Reached when no attempt produced a matching reply, including when nothing arrived at
        // all.
        return -1;
    }


    /**
     * 超时重复处理 (按指定头部及长度校验返回数据)
     *
     * @param out
     * @param in
     * @param receive
     * @param send
     * @param isOrResult 是否正确结果
     * @param size
     * @param callback
     * @param isElectricityCallback
     * @return
     * @throws IOException
     */
    public static byte[] repeatRequestAndTimeoutOrOtherProcessing(final OutputStream out, final InputStream in, byte[] receive, byte[] send, byte[] isOrResult, int size, Callback callback, boolean isElectricityCallback) throws IOException {
        // This overload uses a fixed 15 attempts instead of sRepeatRequestCounts, so a silent
        // printer holds the caller for about 7.5 seconds.
        final int max = 15;
        for (int i = 0; i < max; i++) {
            clearCatchStream(in, receive);
            out.write(send);
            LogFileUtils.e(TAG, "SDK-功能测试-发送数据:" + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (in.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (readFlag) {
                in.read(receive);
                // 电量改变回调
                if (isElectricityCallback) {
                    DataProcess.electricityChangeProcess(receive, callback);
                }
                // Matches on the expected header together with size, as DataCheck implements it.
                // The caller gets the same array back in every outcome.
                if (DataCheck.isContainData(receive, isOrResult, size)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-接收正常数据:" + ByteUtil.toHexLog(receive));
                    return receive;
                }

                // Not-supported and busy replies are returned as they are, so callers must inspect
                // the bytes to tell them from a real answer.
                if (DataCheck.isContainData(receive, Constant.PRINTER_NOT_SUPPORTED)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-接收不支持数据:" + ByteUtil.toHexLog(receive));
                    return receive;
                }
                if (DataCheck.isContainData(receive, Constant.PRINTER_IS_BUSY)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-接收忙碌:" + ByteUtil.toHexLog(receive));
                    return receive;
                }

                // An unrecognised reply is zeroed before the next write, so after the last attempt
                // the returned array is normally zero-filled.
                clearCatch(receive);
            }

        }

        return receive;
    }


    /**
     * 重复发送与超时处理
     * 发送指令 需要结果确认操作是否成功 是一般指令发送
     *
     * @param outputStream
     * @param inputStream
     * @param receive
     * @param send
     * @param isResultSuccess
     * @param isResultFail
     * @return
     * @throws IOException
     * @callback callback
     */
    public static int repeatRequestAndTimeoutWithRefuseProcessing(final OutputStream outputStream, final InputStream inputStream
            , byte[] receive, byte[] send, byte[] isResultSuccess, byte[] isResultFail, Callback callback, boolean isElectricityCallback) throws IOException {
        // General setter loop: 0 on success, -1 on an explicit failure or when no reply is
        // recognised, -2 when not supported, -3 when busy.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearCatchStream(inputStream, receive);
            outputStream.write(send);
            LogFileUtils.e(TAG, "SDK-功能测试-发送打印机指令：" + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (inputStream.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readFlag) {
                inputStream.read(receive);
                LogFileUtils.e(TAG, "SDK-功能测试-打印机指令发送后接收数据：" + ByteUtil.toHexLog(receive));
                // 电量改变回调
                if (isElectricityCallback) {
                    DataProcess.electricityChangeProcess(receive, callback);
                }
                // Patterns are tested in the order success, fail, not supported, busy; the first
                // match decides.
                if (DataCheck.isContainData(receive, isResultSuccess)) {
                    return 0;
                }
                if (DataCheck.isContainData(receive, isResultFail)) {
                    return -1;
                }

                if (DataCheck.isContainData(receive, Constant.PRINTER_NOT_SUPPORTED)) {
                    return -2;
                }
                if (DataCheck.isContainData(receive, Constant.PRINTER_IS_BUSY)) {
                    return -3;
                }

                // An unrecognised reply is discarded and the frame is written again on the next
                // attempt.
                clearCatch(receive);
            }
        }
        return -1;
    }

    /**
     * 配网
     *
     * @param outputStream
     * @param inputStream
     * @param isMainThread
     * @param receive
     * @param send
     * @param isResultSuccess
     * @return
     * @throws IOException
     * @callback callback
     */
    public static boolean repeatRequestAndTimeoutWithRefuseProcessingToWifi(final OutputStream outputStream, final InputStream inputStream
            , final boolean isMainThread, byte[] receive, byte[] send, final byte[] isResultSuccess, Callback callback, boolean isElectricityCallback) throws IOException {
        // Attempts default to sRepeatRequestCounts; printerSetterWifiNameAndWifiPasswordSend
        // passes true, which gives 30.
        int count = sRepeatRequestCounts;

        if (isMainThread) {
            count = 30;
        }

        for (int i = 0; i < count; i++) {
            clearCatchStream(inputStream, receive);
            Log.d(TAG, ByteUtil.toHexLog(send));
            outputStream.write(send);
            LogFileUtils.e(TAG, "SDK-功能测试-查询打印机是否配网：" + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (inputStream.available() > 0) {
                    readFlag = true;
                    // 按可读长度重新建立 receive
                    receive = new byte[inputStream.available()];
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readFlag) {
                // receive is a local reference; after the reallocation above, the caller's array
                // is no longer written.
                inputStream.read(receive);
                LogFileUtils.e(TAG, "SDK-功能测试-接受打印机配网状态：" + ByteUtil.toHexLog(receive));
                // 电量改变回调
                if (isElectricityCallback) {
                    DataProcess.electricityChangeProcess(receive, callback);
                }

                // The reply must carry the address header as a variable-length frame.
                // parseContainHeadData then extracts its payload, and a null result falls through
                // to clearing and another attempt.
                boolean isContainVariableData = DataCheck.isContainVariableData(receive, isResultSuccess);

                LogFileUtils.e(TAG, "SDK-功能测试-校验数据是否通过：" + isContainVariableData);
                if (isContainVariableData) {
                    byte[] parseContainHeadData = DataCheck.parseContainHeadData(receive, isResultSuccess);

                    if (parseContainHeadData != null) {
                        // The payload bytes are decoded with the platform default charset (UTF-8
                        // on Android) before the comparison below.
                        String s = new String(parseContainHeadData);
                        LogFileUtils.e(TAG, "SDK-功能测试-获取的ip地址:" + s);
                        // 未配网时 ip 为 0.0.0.0 或空值
                        if (s.equals("0.0.0.0") || TextUtils.isEmpty(s) || parseContainHeadData[0] == (byte) 0x00) {
                            LogFileUtils.e(TAG, "SDK-功能测试-是否配网状态:" + isMainThread);
                            // isMainThread decides what an unassigned address does: wait 500 ms
                            // and query again, or return false at once.
                            if (isMainThread) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return false;
                            }
                        } else {
                            // Any other non-empty address counts as configured.
                            return true;
                        }
                    }
                }
                clearCatch(receive);
            }
        }
        return false;
    }


    /**
     * 发送指令并确认是否成功
     *
     * @param out
     * @param in
     * @param send
     * @param isResultSuccess
     * @return
     * @throws IOException
     */
    public static boolean repeatRequestAndTimeoutProcessing(final OutputStream out, final InputStream in, byte[] receive, byte[] send, byte[]
            isResultSuccess, Callback callback, boolean isElectricityCallback) throws IOException {
        // Boolean overload that returns true only on isResultSuccess. Any other reply is discarded
        // and the frame written again, so refusals are not reported separately.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearCatchStream(in, receive);
            out.write(send);
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (in.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readFlag) {
                in.read(receive);
                // 电量改变回调
                if (isElectricityCallback) {
                    DataProcess.electricityChangeProcess(receive, callback);
                }
                if (DataCheck.isContainData(receive, isResultSuccess)) {
                    return true;
                }
                clearCatch(receive);
            }
        }
        return false;
    }

    public static boolean repeatRequestAndTimeoutProcessing(
            final OutputStream out, final InputStream in,
            byte[] receive, byte[] send, byte[] isResultSuccess, byte[] isResultFail) throws IOException {
        // A literal 10 attempts with up to 500 polls each, so one attempt may wait about 5 seconds
        // and the whole call about 50.
        for (int i = 0; i < 10; i++) {
            clearCatchStream(in, receive);
            out.write(send);
            LogFileUtils.e(TAG, "SDK-功能测试-发送纸张标定数据：" + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < 500; j++) {
                if (in.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readFlag) {
                in.read(receive);
                LogFileUtils.e(TAG, "SDK-功能测试-发送纸张标定数据_返回参数：" + ByteUtil.toHexLog(receive));
                // Success wins over failure when both patterns appear; any other reply is cleared
                // and the frame written again.
                if (DataCheck.isContainData(receive, isResultSuccess)) {
                    return true;
                } else if (DataCheck.isContainData(receive, isResultFail)) {
                    return false;
                }
                clearCatch(receive);
            }
        }
        return false;
    }

    public static int repeatRequestAndTimeoutProcessing(final OutputStream out, final InputStream in, byte[] receive, byte[] send, byte[]
            isResultSuccess, byte[] isResultFail, Callback callback, boolean isElectricityCallback) throws IOException {
        // Returns 0 on isResultSuccess, -3 on isResultFail and -1 after all attempts. The
        // free/busy query uses it with busy as the fail pattern.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearCatchStream(in, receive);
            out.write(send);
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (in.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readFlag) {
                in.read(receive);
                // 电量改变回调
                if (isElectricityCallback) {
                    DataProcess.electricityChangeProcess(receive, callback);
                }
                if (DataCheck.isContainData(receive, isResultSuccess)) {
                    return 0;
                } else if (DataCheck.isContainData(receive, isResultFail)) {
                    return -3;
                }
                clearCatch(receive);
            }
        }
        return -1;
    }

    public static int repeatRequestAndTimeoutProcessing(
            final OutputStream out, final InputStream in, PrintCallback callback,
            byte[] receive, byte[] send, byte[] isResultSuccess) throws IOException {
        // Before each write, a reply already waiting is read and checked. A confirmation that
        // arrived after the previous attempt's window still counts without another write.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            // 优先解决错误
            if (in.available() > 0) {
                in.read(receive);

                // With a callback and no cancel pending, faults go through the callback variant.
                // While sCancelJob is set, or when there is no callback, the variant without a
                // callback is used, and either way a reported fault returns -3.
                if (callback != null) {
                    //判断是否取消打印
                    if (sCancelJob) {
                        if (DataProcess.exceptionHanding(receive)) {
                            return -3;
                        }
                    } else {
                        if (DataProcess.exceptionHandingWithCallback(receive, callback)) {
                            return -3;
                        }
                    }
                } else {
                    if (DataProcess.exceptionHanding(receive)) {
                        return -3;
                    }
                }
                if (DataCheck.isContainData(receive, isResultSuccess)) {
                    return 0;
                }
            }

            // The early check found nothing usable, so drain again and write.
            clearCatchStream(in, receive);
            out.write(send);
            LogFileUtils.e(TAG, "SDK-功能测试-发送页高-或者打印次数：" + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (in.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (readFlag) {
                in.read(receive);

                if (callback != null) {
                    //判断是否取消打印
                    if (sCancelJob) {
                        if (DataProcess.exceptionHanding(receive)) {
                            return -3;
                        }
                    } else {
                        if (DataProcess.exceptionHandingWithCallback(receive, callback)) {
                            return -3;
                        }
                    }

                } else {
                    if (DataProcess.exceptionHanding(receive)) {
                        return -3;
                    }
                }
                LogFileUtils.e(TAG, "SDK-功能测试-发送页高-或者打印次数-接收数据：" + ByteUtil.toHexLog(receive));
                boolean isResult = DataCheck.isContainData(receive, isResultSuccess);
                // A not-supported reply is only logged here; it is cleared and the frame written
                // again, like any other unmatched reply.
                boolean containData = DataCheck.isContainData(receive, Constant.PRINTER_NOT_SUPPORTED);
                if (containData) {
                    LogFileUtils.e(TAG, "SDK-功能测试接数据为不支持");
                }
                if (isResult) {
                    return 0;
                }
                clearCatch(receive);
            }
        }
        return -1;
    }

    /**
     * 重复发送与超时处理 无固定尾部数据
     *
     * @param outputStream
     * @param inputStream
     * @param receive
     * @param send
     * @param isResultSuccess
     * @param callback
     * @return
     * @throws IOException
     */
    private static int repeatRequestAndTimeoutWithExceptionProcessing(final OutputStream outputStream, final InputStream inputStream
            , PrintCallback callback, byte[] receive, byte[] send, byte[] isResultSuccess, byte[] isResultFail) throws IOException {
        // Job-start loop. Unlike the other PrintCallback loops it does not look at pending input
        // before writing, and it leaves an unmatched reply for the next clearCatchStream instead
        // of zeroing it here.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearCatchStream(inputStream, receive);
            outputStream.write(send);
            LogFileUtils.e(TAG, "SDK-功能测试-总开始：" + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (inputStream.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (readFlag) {
                inputStream.read(receive);
                LogFileUtils.e(TAG, "SDK-功能测试-总开始-接收数据：" + ByteUtil.toHexLog(receive));
                // Faults are checked before the success pattern, so a reply that holds both
                // returns -3.
                if (callback != null) {
                    //判断是否取消打印
                    if (sCancelJob) {
                        if (DataProcess.exceptionHanding(receive)) {
                            return -3;
                        }
                    } else {
                        if (DataProcess.exceptionHandingWithCallback(receive, callback)) {
                            return -3;
                        }
                    }
                } else {
                    if (DataProcess.exceptionHanding(receive)) {
                        return -3;
                    }
                }
                if (DataCheck.isContainData(receive, isResultSuccess)) {
                    return 0;
                }
                // Refusal and busy are told apart here (-2 and -4), which gives this caller more
                // codes than the other loops give theirs.
                if (DataCheck.isContainData(receive, isResultFail)) {
                    return -2;
                }
                if (DataCheck.isContainData(receive, Constant.PRINTER_IS_BUSY)) {
                    return -4;
                }
            }
        }
        return -1;
    }

    /**
     * 重复发送与超时处理 可知晓固定尾部
     *
     * @param repeatRequestCounts 重复次数
     * @param outputStream
     * @param inputStream
     * @param callback
     * @param receive
     * @param send
     * @param isResultSuccess
     * @param isResultFail
     * @return
     * @throws IOException
     */
    private static int repeatRequestAndTimeoutWithRefuseAndExceptionProcessing(
            final int repeatRequestCounts, final OutputStream outputStream
            , final InputStream inputStream, PrintCallback callback, byte[] receive, byte[] send
            , byte[] isResultSuccess, byte[] isResultFail) throws IOException {

        // Each attempt first consumes any reply still pending from earlier writes. A fault there
        // returns -3, and the success pattern returns 0 without another write.
        for (int i = 0; i < repeatRequestCounts; i++) {
            // 优先解决错误
            if (inputStream.available() > 0) {
                inputStream.read(receive);

                // These checks on send only pick which log line to write; they do not change
                // control flow.
                if (DataCheck.isContainData(send, Constant.END_PAGE_PRINT)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-清除缓存-页结束收到指令:" + ByteUtil.toHexLog(receive));
                }

                if (DataCheck.isContainData(send, Constant.END_PRINT)) {
                    LogFileUtils.e(TAG, "SDK-功能测试--清除缓存-总结束收到指令:" + ByteUtil.toHexLog(receive));
                }

                if (DataCheck.isContainData(send, Constant.START_PAGE_PRINT)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-清除缓存-页开始收到指令:" + ByteUtil.toHexLog(receive));
                }

                if (DataCheck.isContainData(send, Constant.CANCEL_PRINT_JOB)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-清除缓存-取消打印任务收到指令:" + ByteUtil.toHexLog(receive));
                }

                if (callback != null) {
                    //判断是否取消打印
                    if (sCancelJob) {
                        if (DataProcess.exceptionHanding(receive)) {
                            return -3;
                        }
                    } else {
                        if (DataProcess.exceptionHandingWithCallback(receive, callback)) {
                            return -3;
                        }
                    }
                } else {
                    if (DataProcess.exceptionHanding(receive)) {
                        return -3;
                    }
                }


                if (DataCheck.isContainData(receive, isResultSuccess)) {
                    return 0;
                }
            }

            clearCatchStream(inputStream, receive);
            outputStream.write(send);

            if (DataCheck.isContainData(send, Constant.END_PRINT)) {
                LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次发送总结束指令:" + ByteUtil.toHexLog(send));
            }

            if (DataCheck.isContainData(send, Constant.START_PAGE_PRINT)) {
                LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次页开始发送指令:" + ByteUtil.toHexLog(send));
            }

            if (DataCheck.isContainData(send, Constant.END_PAGE_PRINT)) {
                LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次页结束发送指令:" + ByteUtil.toHexLog(send));
            }

            if (DataCheck.isContainData(send, Constant.CANCEL_PRINT_JOB)) {
                LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次取消任务发送指令:" + ByteUtil.toHexLog(send));
            }

            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (inputStream.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The first reply after the write is checked in the same order as the early check:
            // fault first, then success.
            if (readFlag) {
                inputStream.read(receive);

                if (DataCheck.isContainData(send, Constant.END_PAGE_PRINT)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次-页结束收到指令:" + ByteUtil.toHexLog(receive));
                }

                if (DataCheck.isContainData(send, Constant.END_PRINT)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次收到总结束指令:" + ByteUtil.toHexLog(receive));
                }

                if (DataCheck.isContainData(send, Constant.START_PAGE_PRINT)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次收页开始指令:" + ByteUtil.toHexLog(receive));
                }

                if (DataCheck.isContainData(send, Constant.CANCEL_PRINT_JOB)) {
                    LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次取消任务收到指令:" + ByteUtil.toHexLog(receive));
                }

                //判断打印机异常状态
                if (callback != null) {
                    //判断是否取消打印
                    if (sCancelJob) {
                        if (DataProcess.exceptionHanding(receive)) {
                            return -3;
                        }
                    } else {
                        if (DataProcess.exceptionHandingWithCallback(receive, callback)) {
                            return -3;
                        }
                    }
                } else {
                    if (DataProcess.exceptionHanding(receive)) {
                        return -3;
                    }
                }

                //成功返回
                boolean isResult = DataCheck.isContainData(receive, isResultSuccess);

                LogFileUtils.d(TAG, "SDK-功能测试-比对数据：\n收到的数据：" + ByteUtil.toHexLog(receive)
                        + "\n比对数据：" + ByteUtil.toHexLog(isResultSuccess) + "\n是否通过：" + isResult);

                if (isResult) {
                    return 0;
                }

                // A refusal is not final: the buffer is zeroed and the loop sleeps 500 ms before
                // the next attempt, whose early check can still pick up a late acceptance before
                // writing again.
                if (DataCheck.isContainData(receive, isResultFail)) {
                    clearCatch(receive);

                    //再次等待
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                clearCatch(receive);
                // Any other reply opens a second window of up to 50 polls. Each new chunk is read
                // over the same array from index 0 and checked for faults and success, so an
                // acceptance that follows an unrelated reply is still caught.
                for (int j = 0; j < 50; j++) {
                    if (inputStream.available() > 0) {
                        inputStream.read(receive);

                        if (DataCheck.isContainData(send, Constant.END_PAGE_PRINT)) {
                            LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次-页结束收到指令:" + ByteUtil.toHexLog(receive));
                        }

                        if (DataCheck.isContainData(send, Constant.END_PRINT)) {
                            LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次收到总结束指令:" + ByteUtil.toHexLog(receive));
                        }

                        if (DataCheck.isContainData(send, Constant.START_PAGE_PRINT)) {
                            LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次收到页开始指令:" + ByteUtil.toHexLog(receive));
                        }

                        if (DataCheck.isContainData(send, Constant.CANCEL_PRINT_JOB)) {
                            LogFileUtils.e(TAG, "SDK-功能测试-第" + i + "次取消任务收到指令:" + ByteUtil.toHexLog(receive));
                        }


                        if (callback != null) {
                            //判断是否取消打印
                            if (sCancelJob) {
                                if (DataProcess.exceptionHanding(receive)) {
                                    return -3;
                                }
                            } else {
                                if (DataProcess.exceptionHandingWithCallback(receive, callback)) {
                                    return -3;
                                }
                            }
                        } else {
                            if (DataProcess.exceptionHanding(receive)) {
                                return -3;
                            }
                        }
                        //成功返回
                        boolean isResultSuc = DataCheck.isContainData(receive, isResultSuccess);

                        LogFileUtils.d(TAG, "SDK-功能测试-比对数据：\n收到的数据：" + ByteUtil.toHexLog(receive)
                                + "\n比对数据：" + ByteUtil.toHexLog(isResultSuccess) + "\n是否通过：" + isResultSuc);
                        if (isResultSuc) {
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
        }
        // Returned when every attempt ends without acceptance, including when the printer kept
        // refusing.
        return -1;
    }

    /**
     * 超时重复处理 (带返回的不固定字节的)
     *
     * @param out
     * @param in
     * @param receive
     * @param send
     * @param isOrResult
     * @param callback
     * @return
     * @throws IOException
     */
    public static byte[] repeatRequestAndTimeoutOrOtherProcessing(final OutputStream out, final InputStream in, byte[] receive, byte[] send, byte[] isOrResult, Callback callback, boolean isElectricityCallback) throws IOException {
        // Variable-length reader: it keeps adding reads to receive until the buffer holds a frame
        // whose declared length lines up with a 0xAA 0xAA tail.
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            clearCatchStream(in, receive);
            out.write(send);

            LogFileUtils.e(TAG, "SDK-功能测试-返回不确定数据长度数据-打印机发送指令：" + ByteUtil.toHexLog(send));

            int responseSize = 0;
            boolean readFlag = false;
            //数据的长度
            int dataLen = 0;
            for (int j = 0; j < TIME_OUT; j++) {
                if (in.available() > 0) {
                    // 读取所有返回的数据
                    int read = in.read(receive, responseSize, receive.length - responseSize);
                    // responseSize is the fill level; each read appends at that offset and asks
                    // for no more than the remaining space.
                    responseSize += read;

                    // Scans every offset. A 0x55 0x55 pair at i1 sets dataLen from the byte at
                    // i1+3, and the tail test at each offset uses the most recent dataLen.
                    for (int i1 = 0; i1 < receive.length; i1++) {
                        if (i1 + 4 > receive.length) {
                            break;
                        }
                        if (receive[i1] == (byte) 0x55 && receive[i1 + 1] == (byte) 0x55) {
                            dataLen = ByteUtil.byte2int(receive[i1 + 3]);
                        }
                        // Stops the scan when a frame with dataLen data bytes starting at i1 would
                        // overrun the buffer. With dataLen 3 at i1 = 0 the frame spans indexes 0
                        // to 9 and needs 10 bytes, and the tail is checked at 8 and 9.
                        if (dataLen + 7 + i1 > receive.length) {
                            break;
                        }
                        //数据加上 2 头 1 功能码 1 长度 1 校验 2 尾 == 7
                        if (receive[i1 + 4 + dataLen + 1] == (byte) 0xaa && receive[i1 + 4 + dataLen + 2] == (byte) 0xaa) {
                            readFlag = true;
                            break;
                        }
                    }

                    if (readFlag) {
                        break;
                    }
                } else {
                    // Sleeps only when nothing is available, so bytes that keep arriving are read
                    // back to back. The 50-poll budget counts reads and sleeps alike.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (readFlag) {
                LogFileUtils.e(TAG, "SDK-功能测试-返回不确定数据长度数据-获取数据：" + ByteUtil.toHexLog(receive));
                // 电量改变回调
                if (isElectricityCallback) {
                    DataProcess.electricityChangeProcess(receive, callback);
                }

                // Uses isContainVariableData here because the reply length is not fixed.
                if (DataCheck.isContainVariableData(receive, isOrResult)) {
                    return receive;
                }

                if (DataCheck.isContainVariableData(receive, Constant.PRINTER_NOT_SUPPORTED)) {
                    return receive;
                }
                if (DataCheck.isContainVariableData(receive, Constant.PRINTER_IS_BUSY)) {
                    return receive;
                }

                // Incomplete or unrecognised data is zeroed, and responseSize starts again at 0 on
                // the next attempt.
                clearCatch(receive);
            }

        }

        return receive;
    }

    /**
     * 重复发送与超时处理 获取历史记录
     *
     * @param outputStream
     * @param inputStream
     * @param callback
     * @param isElectricityCallback
     * @return
     * @throws IOException
     */
    public static byte[] repeatRequestAndTimeoutProcessingHistory(final OutputStream outputStream, final InputStream inputStream,
                                                                  Callback callback, boolean isElectricityCallback) throws IOException {

        // 获取历史记录需要多处接受 先声明一个集合 最后只需要转回数组导出即可
        ArrayList<byte[]> historys = new ArrayList<>();

        // Stays empty unless a PASS piece arrives, so leaving the loop through the count limit
        // returns this empty array.
        byte[] receive = new byte[0];

        // 全零数据视为无数据
        byte[] end = new byte[10];

        int count = 0;

        // 获取历史记录的起始数据默认为1
        int position = 1;

        int dataSize = 0; // 获取的历史数据的长度
        // count counts consecutive replies that carry no history slice. Any history slice resets
        // it to 0, so the loop ends after two such replies in a row.
        while (count < 2) {

            // Query frame for history slice number position: key 0x52, length 1, then the
            // position, of which only the low 8 bits are sent. Position 1 gives checksum 0x01 ^
            // 0x52 ^ 0x01 = 0x52; position 2 gives 0x51.
            byte[] test = new byte[]{
                    (byte) 0x55,
                    (byte) 0x55,
                    (byte) 0x52,
                    (byte) 0x01,
                    (byte) position,
                    (byte) (position ^ 0x52 ^ 0x01),
                    (byte) 0xaa,
                    (byte) 0xaa};

            // 单次历史数据处理 result
            byte[] piece = repeatRequestAndTimeoutSingleStripProcessingHistory(outputStream, inputStream, test, callback, isElectricityCallback);

            // Not-supported and busy replies are returned on their own, and any slices already
            // gathered are dropped.
            if (DataCheck.isContainData(piece, Constant.PRINTER_NOT_SUPPORTED)) {
                // 当前打印机不支持
                return piece;
            }

            if (DataCheck.isContainData(piece, Constant.PRINTER_IS_BUSY)) {
                // 当前打印机繁忙
                return piece;
            }

            // 累计数据总长度
            dataSize = dataSize + piece.length;

            // 判断是否为获取到历史记录
            if (DataCheck.isContainVariableData(piece, Constant.GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER)) {
                // A slice moves to the next position and resets the count of empty replies, so the
                // next pass asks for the following record.
                historys.add(piece);
                position++;
                count = 0;
                continue;
            }

            // 判断是否含有打印完成pass 代表走到了尾部
            if (DataCheck.isContainData(piece, Constant.GET_HISTORY_PRINTING_RETURN_PASS_HEADER)) {
                // The PASS reply is stored as well, so the assembled array ends with it.
                historys.add(piece);

                // 组装正确数据

                receive = new byte[dataSize];

                int len = 0;

                // Copies the stored pieces in order: stored pieces of 20, 18 and 9 bytes land at
                // offsets 0, 20 and 38. The array length is dataSize, which added every piece's
                // length whether stored or not.
                for (int i = 0; i < historys.size(); i++) {
                    int length = historys.get(i).length;
                    System.arraycopy(historys.get(i), 0, receive, len, length);
                    len += length;
                }
                return receive;
            }

            // A reply that matches the zero-filled end pattern is not stored, and the same
            // position is asked for again.
            if (DataCheck.isContainData(piece, end)) {
                //包含无数据结束的情况
                count++;
                continue;
            }

            // An unclassified reply is kept in the list without moving to the next position. Two
            // replies in a row that are unclassified or empty end the loop.
            historys.add(piece);
            count++;
        }
        return receive;
    }

    private static byte[] repeatRequestAndTimeoutSingleStripProcessingHistory(final OutputStream outputStream, final InputStream inputStream, byte[] send, Callback callback, boolean isElectricityCallback) throws IOException {
        // Returned only when no attempt got a reply: 20 zero bytes, which the caller then
        // classifies like any other piece.
        byte[] receive = new byte[20];
        for (int i = 0; i < sRepeatRequestCounts; i++) {
            // Unlike the other loops there is no drain before writing, so input left over from an
            // earlier slice is read together with this reply.
            outputStream.write(send);
            LogFileUtils.d(TAG, "SDK-功能测试-获取历史记录:" + ByteUtil.toHexLog(send));
            boolean readFlag = false;
            for (int j = 0; j < TIME_OUT; j++) {
                if (inputStream.available() > 0) {
                    readFlag = true;
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (readFlag) {
                // 最终完整的数组
                byte[] receive2 = new byte[0];
                // 1、获取上一次的长度
                int lastDataSize = 0;

                // 每个历史记录不确定具体长度
                // 重复判断 可读长度连续多次不变则认为读取完成

                // 长度上一次一致的循环次数
                int count2 = 0;
                // Polls available() every 10 ms and stops once the value has stayed the same for
                // six checks in a row after its last change, about 60 ms without new bytes. This
                // lets a reply of unknown length arrive in full before the read.
                do {
                    // 2、比较可读长度
                    if (lastDataSize == inputStream.available()) {
                        count2++;
                    } else {
                        // 长度发生改变 记录改变后的并使 count2 从0开始
                        lastDataSize = inputStream.available();
                        count2 = 0;
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (count2 <= 5);

                // 3、获的当前数据总长度
                receive2 = new byte[lastDataSize];

                // receive2 is sized to the settled count, so the piece's length matches what the
                // stream last reported.
                inputStream.read(receive2);
                LogFileUtils.e(TAG, "SDK-功能测试-获取历史记录: " + ByteUtil.toHexLog(receive2));
                if (isElectricityCallback) {
                    DataProcess.electricityChangeProcess(receive2, callback);
                }

                return receive2;
            }
        }

        return receive;
    }


    /**
     * 清除缓存 需要判断长度
     *
     * @param in
     * @param receive
     * @throws IOException
     */
    public static void clearCatchStream(InputStream in, byte[] receive) throws IOException {
        // Capped at receive.length: at most that many pending bytes are consumed, and any more
        // stay in the stream.
        int length = receive.length;

        if (in.available() > 0) {
            in.read(receive);
            byte[] errorData = {(byte) 0xaa, (byte) 0xaa};

            // A drained buffer that holds both a sync pair and a tail pair is left as it is, so
            // receive may still hold that frame when the caller writes its next command.
            if (DataCheck.isContainData(receive, new byte[]{(byte) 0x55, (byte) 0x55}) && DataCheck.isContainData(receive, errorData)) {
                return;
            }

            // Otherwise the drained bytes are discarded by zeroing the whole buffer.
            for (int i = 0; i < length; i++) {
                receive[i] = (byte) 0x00;
            }
        } else {
            // Nothing pending: zero the buffer so bytes left from an earlier reply cannot match
            // the next check.
            for (int i = 0; i < length; i++) {
                receive[i] = (byte) 0x00;
            }
        }
    }

    /**
     * 清除缓存 不要判定是否存在数据 必须之前已经有判定
     *
     * @param receive
     */
    private static void clearCatch(byte[] receive) {
        // Zeroes the array in place; callers keep using it for the next read.
        int length = receive.length;
        for (int i = 0; i < length; i++) {
            receive[i] = (byte) 0x00;
        }
    }


    /**
     * 拼装含有可变化的数据指令数据（如配网时候的数据格式）
     *
     * @param header
     * @param data
     * @param password
     * @return
     */
    private static byte[] generateVariableInstructionData(byte[] header, String data, String password) {

        // 数据的ASCII
        byte[] dataByte = data.getBytes();
        // Name and password are encoded with getBytes, which uses the platform default charset
        // (UTF-8 on Android), so every length written below is a byte count rather than a
        // character count.
        byte[] passwordByte = null;

        // 密码判断
        boolean isPassword = (password != null && !password.isEmpty());

        //有密码才去获取密码的Byte
        if (isPassword) {
            passwordByte = password.getBytes();
        }

        // A missing password becomes an empty array, but the layout chosen below still follows
        // isPassword.
        if (passwordByte == null) {
            passwordByte = new byte[0];
        }

        // 最终指令生成
        byte[] instruction;

        // 获取头部数据长度
        int headerSize = header.length;

        // 获取数据长度
        int dataLength = dataByte.length;

        // 获取密码长度 不需要密码皆为0
        int passwordLength = 0;

        // 头部指令 1.获取功能码 或者说设置码
        int send = header[2];

        //有密码拼装
        if (isPassword) {
            // 含有密码
            // 2.重组装指令 ( 前头部指令 头部指令长度 数据 数据长度 密码 密码长度 校验码 尾部指令 )
            // 获取密码的长度
            passwordLength = passwordByte.length;
            // 头部指令 + 头部指令长度标记 + 数据长度标记 + 数据长度 + 密码长度标记 + 密码长度 + 校验 + 尾部指令长度（2）
            instruction = new byte[headerSize + 1 + 1 + dataLength + 1 + passwordLength + 3];

        } else {
            // 前头部指令 + 头部指令长度标记 + 数据长度标记 + 数据长度 + 校验 + 尾部指令长度（2）
            instruction = new byte[headerSize + 1 + 1 + dataLength + 3];
        }

        // 2.1 将原来的头部复制
        System.arraycopy(header, 0, instruction, 0, header.length);

        // 3、将头部数据长度放置指令中 上面的公式中的（头部指令长度）
        if (isPassword) {
            // 有密码 头部指令长度值是 包含 数据长度标记 + 数据长度 + 密码长度标记 + 密码长度 4 部分的数据
            instruction[headerSize] = (byte) (1 + dataLength + 1 + passwordLength);
        } else {
            // 无密码 头部指令长度值是 包含 数据长度标记 + 数据长度 2 部分的数据
            instruction[headerSize] = (byte) (1 + dataLength);
        }
        // From here headerSize is the write cursor. After the copied header come the outer length,
        // the name length and the name bytes, then the password length and password bytes when
        // present, then the checksum and 0xAA 0xAA, the three bytes counted by the final +3. Name
        // "ab" with password "xyz" gives an outer length of 1 + 2 + 1 + 3 = 7 and a frame of
        // header + 11 bytes.
        headerSize++;

        // 数据部分的校验
        int xor = send ^ instruction[headerSize - 1];

        // 4、将数据长度放置指令中 上面的公式中（数据长度）
        instruction[headerSize] = (byte) (dataLength);
        // Each length field is one byte, so the name can be at most 255 bytes, and the outer
        // length has the same limit for the sum of the fields plus one or two.
        headerSize++;

        // The checksum starts from the key at header[2] and folds in every byte written after the
        // header: outer length, name length, each name byte and the password fields.
        xor = xor ^ instruction[headerSize - 1];

        // 5、添加数据
        for (byte b : dataByte) {
            instruction[headerSize] = b;
            xor ^= instruction[headerSize];
            headerSize++;
        }

        if (isPassword) {
            // 6、再次初始化密码的部分标记 添加密码的长度标记 上文公式（密码标记）
            instruction[headerSize] = (byte) (passwordLength);
            headerSize++;

            xor ^= instruction[headerSize - 1];

            // 7、将密码添加到指令中
            for (byte b : passwordByte) {
                instruction[headerSize] = b;
                xor ^= instruction[headerSize];
                headerSize++;
            }
        }

        // 8、校验码
        instruction[headerSize] = (byte) xor;
        // The int checksum is cast to a byte; the sign extension from header[2] only touches bits
        // that the cast drops.
        headerSize++;

        // 9、固定指令结束 （0xAA 0xAA）
        instruction[headerSize] = (byte) 0xaa;
        headerSize++;
        instruction[headerSize] = (byte) 0xaa;

        return instruction;
    }
}
