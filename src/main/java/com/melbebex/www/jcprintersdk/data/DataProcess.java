/*
 * Reads raw printer replies framed with a 0x55 0x55 header, to report battery changes and detect
 * error frames. An error frame is eight bytes: command 0xdb at offset 2, an error code at offset
 * 4, a check byte at offset 5 that must equal DataCheck.getCheckData, and 0xAA 0xAA at offsets 6
 * and 7. The error code decides the outcome. One method only logs it, and the other also reports
 * it through a PrintCallback.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

/**
 * 数据处理
 */
public class DataProcess {
    private static final String TAG = "DataProcess";

    /**
     * 电量改变返回处理
     *
     * @param instruction 指令
     * @param callback    回调
     */
    public static void electricityChangeProcess(byte[] instruction, Callback callback) {
        // DataCheck.checkPrinterInfo returns -1 when it finds no battery value, and the callback
        // is skipped in that case.
        int electricity = DataCheck.checkPrinterInfo(9, instruction);
        if (electricity != -1) {
            callback.onElectricityChange(electricity);
        }
    }

    /**
     * 判断异常情况
     *
     * @param instruction 指令
     * @return true 是异常情况, false 不是异常情况
     */
    static boolean exceptionHanding(byte[] instruction) {
        if (instruction != null) {
            int length = instruction.length;
            for (int i = 0; i < length; i++) {
                // The scan ends once fewer than eight bytes remain from i, so buffers shorter than
                // eight bytes always give false.
                if (i + 7 >= length) return false;
                if (0x55 == instruction[i] && instruction[i + 1] == 0x55
                        && instruction[i + 6] == (byte) 0xAA && instruction[i + 7] == (byte) 0xAA) {
                    if ((instruction[i + 2] == (byte) 0xdb && instruction[i + 5] == DataCheck.getCheckData(instruction, i))) {
                        // The first valid 0xdb frame decides the result. Codes 1 to 8 and 0x0B are
                        // errors; any other code returns false without scanning the rest.
                        switch (ByteUtil.byte2int(instruction[i + 4])) {
                            case 0x01:
                            case 0x02:
                            case 0x03:
                            case 0x04:
                            case 0x05:
                            case 0x06:
                            case 0x07:
                            case 0x08:
                            case 0x0B:
                                LogFileUtils.d(TAG, "SDK-功能测试-进入错误状态-无回调"+ByteUtil.toHexLog(instruction));
                                return true;
                            default:
                                return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断异常情况
     *
     * @param instruction 指令
     * @return true 是异常情况, false 不是异常情况
     */
    static boolean exceptionHandingWithCallback(byte[] instruction, PrintCallback callback) {
        if (instruction != null) {
            int length = instruction.length;
            for (int i = 0; i < length; i++) {
                // The scan stops with false once a full 8-byte frame no longer fits after i.
                if (i + 7 >= length) return false;
                if (0x55 == instruction[i] && instruction[i + 1] == 0x55
                        && instruction[i + 6] == (byte) 0xAA && instruction[i + 7] == (byte) 0xAA
                        && instruction[i + 2] == (byte) 0xdb && instruction[i + 5] == DataCheck.getCheckData(instruction, i)) {
                    int errorType = ByteUtil.byte2int(instruction[i + 4]);
                    // Codes 1 to 8 are reported lowered by one, so 0x03 arrives as 2. Code 0x0B is
                    // reported as 27. Other codes return false without calling back.
                    switch (errorType) {
                        case 0x01:
                        case 0x02:
                        case 0x03:
                        case 0x04:
                        case 0x05:
                        case 0x06:
                        case 0x07:
                        case 0x08:
                            LogFileUtils.d(TAG, "SDK-功能测试-进入错误状态-调回调"+ByteUtil.toHexLog(instruction));
                            callback.onAbnormalResponse(errorType - 1);
                            return true;
                        case 0x0B:
                            callback.onAbnormalResponse(27);
                            return true;
                        default:
                            return false;
                    }
                }
            }
        }
        return false;
    }
}
