/*
 * Handles Wi-Fi replies the same way as DataProcess, but looks for the 0x57 0x46 header and uses
 * DataCheckWiFi. Error frames have the layout generateAbnormalResponse builds: W F, 0xdb, length,
 * code at offset 4, check at offset 5, and 0xAA 0xAA at offsets 6 and 7. Both error methods scan
 * for the first such frame and decide from its code.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

/**
 * 数据处理
 */
public class DataProcessWifi {
    private static final String TAG = "DataProcessWifi";

    /**
     * 电量改变返回处理
     * @param instruction 指令
     * @param callback    回调
     */
    static void electricityChangeProcess(byte[] instruction, Callback callback) {
        // A result of -1 from DataCheckWiFi.checkPrinterInfo means there is no battery value, so
        // no callback is made.
        int electricity = DataCheckWiFi.checkPrinterInfo(9, instruction);
        if (electricity != -1) {
            callback.onElectricityChange(electricity);
        }
    }

    /**
     * 判断异常情况(不调回调)
     *
     * @param instruction 指令
     * @return true 是异常情况, false 不是异常情况
     */
    public static boolean exceptionHanding(byte[] instruction) {
        if (instruction != null) {
            int length = instruction.length;
            for (int i = 0; i < length; i++) {
                // The scan ends with false once a full 8-byte frame can no longer start at i.
                if (i + 7 >= length) return false;
                if (0x57 == instruction[i] && instruction[i + 1] == 0x46
                        && instruction[i + 6] == (byte) 0xAA && instruction[i + 7] == (byte) 0xAA) {
                    // This variant never checks byte 5. Any 0xdb frame with code 1 to 8 counts as
                    // an error, and any other code ends the scan with false.
                    if (instruction[i + 2] == (byte) 0xdb) {
                        switch (ByteUtil.byte2int(instruction[i + 4])) {
                            case 0x01:
                            case 0x02:
                            case 0x03:
                            case 0x04:
                            case 0x05:
                            case 0x06:
                            case 0x07:
                            case 0x08:
                                LogFileUtils.d(TAG, "SDK-功能测试-进入错误状态不调回调-错误值："+ByteUtil.byte2int(instruction[i+4]));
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
                if (i + 7 >= length) return false;
                // Unlike exceptionHanding, byte 5 must also equal DataCheckWiFi.getCheckData for
                // the frame to count.
                if (0x57 == instruction[i] && instruction[i + 1] == 0x46
                        && instruction[i + 6] == (byte) 0xAA && instruction[i + 7] == (byte) 0xAA
                        && instruction[i + 2] == (byte) 0xdb && instruction[i + 5] == DataCheckWiFi.getCheckData(instruction, i)) {
                    switch (ByteUtil.byte2int(instruction[i + 4])) {
                        case 0x01:
                        case 0x02:
                        case 0x03:
                        case 0x04:
                        case 0x05:
                        case 0x06:
                        case 0x07:
                        case 0x08:
                            LogFileUtils.e(TAG, "SDK-功能测试-进入错误状态-调回调"+ByteUtil.toHexLog(instruction));
                            // Subtracting one undoes the +1 in generateAbnormalResponse, so a
                            // frame built from code 3 carries 0x04 and is reported as 3.
                            callback.onAbnormalResponse(ByteUtil.byte2int(instruction[i+4]) - 1);
                            return true;
                        default:
                            LogFileUtils.d(TAG, "SDK-功能测试-进入错误状态-需要调回调-不属于回调范围（1-7）-回调判断-错误值："+ByteUtil.byte2int(instruction[i+4]));
                            return false;
                    }
                }
            }
        }
        return false;
    }

}
