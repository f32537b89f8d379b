/*
 * Validates reply frames read from a printer's byte stream and turns them into numbers, strings,
 * maps, records and callbacks. A frame starts with 85, 85 (0x55 0x55), then a command byte, a
 * length byte, the payload and an XOR check byte, and ends with -86, -86 (0xAA 0xAA), so its total
 * size is payload length + 7. Most methods scan a buffer for such a frame, recompute the XOR and
 * only then read fields at fixed offsets. The status parsers compare each value with a last-seen
 * value kept in static fields of Constant and act only on a change, so that state is shared across
 * calls. The print-flow methods run a write, poll and read handshake on the streams, retry, and on
 * failure report code 16 or 19 through PrintCallback and set the heartbeat flag.
 */
package com.melbebex.www.jcprintersdk.data;

import android.util.Log;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds no instance state; all members are static and share only the Constant fields and the
 * streams passed in.
 */
public class DataCheck {
    private static final String TAG = "DataCheck";
    /**
     * Poll count for every wait loop here; each poll sleeps 10 ms, so one wait lasts about 500 ms.
     */
    private static final int TIME_OUT = 50;
    private static final int REPEAT_REQUEST_COUNTS = 10;
    /**
     * The responseType value that makes checkResponseData run the single-page end exchange; any
     * other value runs the end-of-job exchange.
     */
    private static final int END_PAGE_PRINT = 1;
    /**
     *操作设备失败是否上报(True:上报，false:不上报)
     */
    public static boolean sAllowReportException = true;
    /**
     * 检测是否存在指定数组数据
     *
     * @param proto     数据
     * @param operation 指定命令数据
     * @return 是否存在
     */
    public static boolean isContainData(byte[] proto, byte[] operation) {
        // Plain subsequence search. A start index i is tried only when its byte equals
        // operation[0] and the whole pattern fits, and the first full match returns true. An empty
        // proto or operation gives false. Example: proto {1, 85, 85, 2} and operation {85, 85}
        // match at i = 1, k climbs to 2, and the result is true.
        boolean isExist = false;
        int dataLength = proto.length;
        int checkLength = operation.length;
        if ((dataLength != 0) && (checkLength != 0)) {
            for (int i = 0; i < dataLength; i++) {
                // The i + checkLength <= dataLength bound keeps every proto[i + k] read in range.
                if (proto[i] == operation[0] && i + checkLength <= dataLength) {
                    int k = 1;
                    while (k < checkLength) {
                        if (proto[i + k] == operation[k]) {
                            k++;
                        } else {
                            break;
                        }
                    }
                    // k reaches checkLength only if no byte differed; for a one-byte pattern the
                    // loop never runs, so the first-byte match alone is enough.
                    if (k == checkLength) {
                        isExist = true;
                        break;
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * 解析数据
     *
     * @param proto      原协议数据
     * @param operation  操作命令
     * @param realLength 真正的数据长度
     * @return 解析后数据
     */
    public static boolean isContainData(byte[] proto, byte[] operation, int realLength) {
        // Looks for the operation header and then checks that a whole frame of realLength bytes
        // starts there: the XOR from the last header byte through the payload must equal the check
        // byte, and two -86 bytes must follow. isExist is set only inside the comparison loop,
        // which starts at k = 1, so the header needs at least two bytes.
        boolean isExist = false;

        int dataLength = proto.length;
        int checkLength = operation.length;
        // A realLength of 0 returns false without any scan.
        if ((dataLength != 0) && (realLength != 0)) {
            for (int i = 0; i < dataLength; i++) {
                // This bound uses realLength, not the header length, so the check byte and both
                // trailer bytes are known to lie inside proto.
                if (proto[i] == operation[0] && i + realLength <= dataLength) {
                    int k = 1;
                    while (k < checkLength) {
                        if (proto[i + k] == operation[k]) {
                            if (k == checkLength - 1) {
                                isExist = true;
                                break;
                            }
                        } else {
                            break;
                        }
                        k++;
                    }
                    // 头部一旦匹配过，后续位置也进行校验码检查
                    if (isExist) {
                        // isExist is never reset. After the first header match, every later index
                        // whose first byte matches also gets this checksum test. With a three-byte
                        // header and payload n, realLength = n + 7 and mLength = n + 2. The XOR
                        // covers the command, length and payload bytes at i+2 to i+n+3, the check
                        // byte is at i+n+4 and the trailer is at i+n+5 and i+n+6. For example, n =
                        // 2 gives realLength 9, an XOR over i+2 to i+5 and a check at i+6.
                        int mLength = realLength - checkLength - 2;
                        int checkCode = proto[i + checkLength - 1];
                        for (int j = 1; j < mLength; j++) {
                            checkCode = checkCode ^ proto[i + checkLength - 1 + j];
                        }
                        // Check byte, then two 0xAA bytes; any mismatch lets the scan go on to the
                        // next index.
                        if (checkCode == proto[i + checkLength + mLength - 1] &&
                                proto[i + checkLength + mLength] == -86 &&
                                proto[i + checkLength + mLength + 1] == -86) {
                            //校验长度正确,校验码正确
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 解析数据(仅返回起始标志位和长度是否正确)
     *
     * @param proto
     * @param operation
     * @param realLength
     * @return
     */
    public static boolean isContainDataHead(byte[] proto, byte[] operation, int realLength) {
        // Does the same header search as the checksum variant but stops at the first full header
        // match with room for realLength bytes. The XOR and the trailer are never examined.
        boolean isExist = false;
        int dataLength = proto.length;
        int checkLength = operation.length;
        if ((dataLength != 0) && (realLength != 0)) {
            for (int i = 0; i < dataLength; i++) {
                if (proto[i] == operation[0] && i + realLength <= dataLength) {
                    int k = 1;
                    while (k < checkLength) {
                        if (proto[i + k] == operation[k]) {
                            if (k == checkLength - 1) {
                                isExist = true;
                                break;
                            }
                        } else {
                            break;
                        }
                        k++;
                    }

                    if (isExist) {
                        break;
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * 解析变长数据 ：返回true 就说明有变长数据
     * 检测是否存在指定数组数据
     *
     * @param proto     数据
     * @param operation 指定命令数据
     * @return 是否存在
     */
    static boolean isContainVariableData(byte[] proto, byte[] operation) {
        // Accepts a frame whose end is found by scanning for a 0xAA 0xAA pair instead of trusting
        // the length byte for the payload size. The length byte is used only to reject a buffer
        // that is too short. The search returns on the first header match, whether its checksum
        // passes or fails.
        if (proto == null || operation == null) {
            return false;
        }
        int dataLength = proto.length;
        int checkLength = operation.length;
        for (int i = 0; i < dataLength; i++) {
            // Only indexes holding 85 are tried, and the comparison starts at operation[0], so the
            // pattern has to begin with 85 to match. The bound guarantees that the byte after the
            // pattern, which is read as the length, exists.
            if ((proto[i] == 85) && (i + checkLength + 1 < dataLength)) {
                boolean isExist = false;
                int k = 0;
                while (k < checkLength) {
                    if (proto[i + k] == operation[k]) {
                        k++;
                    } else {
                        break;
                    }
                }
                isExist = k == checkLength;
                if (isExist) {
                    // The frame needs length + 7 bytes from i. For example, with i = 0 and a
                    // length byte of 3, at least 10 bytes must be present.
                    if (dataLength < i + ByteUtil.byte2int(proto[i + checkLength]) + 7) {
                        //长度不够
                        return false;
                    }
                    ArrayList<Byte> list = new ArrayList<>();
                    //数据开始
                    int index = i + 2;
                    //遍历 直到 0xAA 0xAA 结束
                    while (index < dataLength) {
                        // If the buffer ends before a trailer pair is found, the final byte is
                        // still collected and later treated as the check byte.
                        if(index + 1 >= dataLength){
                            list.add(proto[index]);
                            break;
                        }
                        // Stops at the first position where this byte and the next are both -86,
                        // so a 0xAA 0xAA pair inside the payload would end the frame early.
                        if (proto[index] != proto[index + 1] ||proto[index + 1] != -86) {
                            list.add(proto[index]);
                            index++;
                        } else {
                            break;
                        }
                    }
                    int length = list.size();
                    int code = 0;
                    // The XOR covers every collected byte except the last. Example: for 55 55 C L
                    // P X AA AA the list is C, L, P, X and the frame passes when C^L^P == X.
                    for (int j = 0; j < length - 1; j++) {
                        code = code ^ list.get(j).byteValue();
                    }
                    if (code == list.get(length - 1).byteValue()) {
                        //校验码正确,校验长度正确
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 查询主机进阶信息
     *
     * @param commandCode  命令
     * @param realLength   开始查找的位置
     * @param data         APP 接收的数据
     * @param printerState 状态回调
     */
    public static void parsePrinterAdvancedData(int commandCode, int realLength, byte[] data, Callback printerState) {

        // Decodes the status reply for the given printer command code, starting the search at
        // offset realLength. It fires cover, power and paper callbacks through the helpers below.
        // Only the first frame that passes the checksum is used.
        int dataLength = data.length;
        byte[] operation = Constant.GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD;
        int checkLength = 0;
        // Integer division groups codes by their high byte. For example, 800 / 256 = 3, so every
        // code from 768 to 1023 that is not handled earlier takes the 20-byte layout.
        int packNumber = commandCode / 256;

        // Each branch sets the full frame size: 17 bytes for 256 and 512, 27 for 1024, and 20 for
        // the 768 to 1023 group. Any other code leaves checkLength at 0.
        if (commandCode == 512 || commandCode == 256) {
            checkLength = 3 + 14;
        } else if (commandCode == 1024) {
            checkLength = 3 + 24;
        } else if (packNumber == 3) {
            checkLength = 3 + 17;
        }

        if ((dataLength != 0)) {
            boolean isExist = false;
            // Only the first three bytes of the success head are compared, the two sync bytes and
            // the command byte.
            for (int i = realLength; i < dataLength; i++) {
                if (data[i] == operation[0] && i + checkLength <= dataLength) {
                    int k = 1;
                    while (k < 3) {
                        if (data[i + k] == operation[k]) {
                            if (k == 2) {
                                isExist = true;
                                break;
                            }
                        } else {
                            break;
                        }
                        k++;
                    }
                    if (isExist) {
                        // mLength is the frame size minus the three header bytes and the two
                        // trailer bytes. For code 256 that is 12: the XOR covers i+2 to i+13, the
                        // check is at i+14 and the trailer is at i+15 and i+16.
                        int mLength = checkLength - 3 - 2;
                        int checkCode = data[i + 2];
                        for (int j = 1; j < mLength; j++) {
                            checkCode = checkCode ^ data[i + 2 + j];
                        }
                        if (checkCode == data[i + 2 + mLength] &&
                                data[i + 3 + mLength] == -86 &&
                                data[i + 4 + mLength] == -86) {
                            //校验长度正确,校验码正确
                            if (commandCode == 256) {
                                // Field offsets count from the length byte at i+3, so i+3+9 is the
                                // ninth payload byte.
                                parseClosingState(printerState, data[i + 3 + 9], commandCode);
                            } else if (commandCode == 512) {
                                parseClosingState(printerState, data[i + 3 + 9], commandCode);
                                parsePowerLevel(printerState, data[i + 3 + 10]);
                                // In the 512 layout the same byte feeds both the cover state and
                                // the RFID read state.
                                parseRfidReadState(printerState, data[i + 3 + 9]);
                            } else if (commandCode == 1024) {
                                parseClosingState(printerState, data[i + 3 + 18], commandCode);
                                parsePaperState(printerState, data[i + 3 + 19]);
                                parseRfidReadState(printerState, data[i + 3 + 20]);
                            } else if (packNumber == 3) {
                                // Records 1 in Constant.lastFreeOrBusy whenever a valid frame of
                                // this layout arrives.
                                if (Constant.lastFreeOrBusy != 1) {
                                    Constant.lastFreeOrBusy = 1;
                                }
                                //开合状态
                                parseClosingState(printerState, data[i + 3 + 10], commandCode);
                                //当前的电量值
                                parsePowerLevel(printerState, data[i + 3 + 11]);
                                //纸张状态
                                parsePaperState(printerState, data[i + 3 + 12]);
                                parseRfidReadState(printerState, data[i + 3 + 13]);
                            }
                            // Stops after the first frame that passes. If none passes, the method
                            // ends with no callback.
                            return;
                        }
                    }
                }
            }
        }
    }

    private static void parsePowerLevel(Callback printerState, byte data) {
        // Reads the byte unsigned (0 to 255) and notifies only when it differs from the stored
        // level; the stored value is updated first, so the callback sees the new one.
        int level = ByteUtil.byte2int(data);
        if (Constant.lastPowerLevel != level) {
            Constant.lastPowerLevel = level;
            printerState.onElectricityChange(Constant.lastPowerLevel);
        }
    }

    private static void parseClosingState(Callback printerState, byte data, int commandCode) {
        // For every code except 512 the raw value is inverted: 0 becomes 1 and any nonzero value
        // becomes 0. For example, a raw 0 under code 256 is reported as 1, while under 512 a raw 0
        // stays 0.
        int code = ByteUtil.byte2int(data);
        if (commandCode != 512) {
            //除512外，开合状态取反
            code = code == 0 ? 1 : 0;
        }
        // Shared with every caller through Constant, so a repeated state produces no second
        // callback.
        if (Constant.lastClosingState != code) {
            Constant.lastClosingState = code;
            printerState.onCoverStatus(Constant.lastClosingState);
        }
    }

    private static void parsePaperState(Callback printerState, byte data) {
        // The byte is read unsigned and reported only when it changes.
        int code = ByteUtil.byte2int(data);
        if (Constant.lastPaperState != code) {
            Constant.lastPaperState = code;
            printerState.onPaperStatus(Constant.lastPaperState);
        }
    }

    /**
     * 检测Rfid读取状态是否变化，变化则记录日志并保存
     *
     * @param printerState
     * @param data
     */
    private static void parseRfidReadState(Callback printerState, byte data) {
        // Unlike the other status helpers, this one fires no callback; a change is only logged and
        // stored.
        int code = ByteUtil.byte2int(data);
        if (Constant.lastRfidReadState != code) {
            LogFileUtils.d(TAG, "SDK-功能测试-B21读取Rfid状态回调:" + code);
            Constant.lastRfidReadState = code;
        }
    }

    /**
     * 校验主机信息
     *
     * @param type   查询的信息类型（0、1、2、5、6、7、9）
     * @param result 获取的蓝牙信息
     * @return
     */
    public static int checkPrinterInfo(int type, byte[] result) {
        //事前检验是否返回“主机不支持” PRINTER_NOT_SUPPORTED
        if (isContainData(result, Constant.PRINTER_NOT_SUPPORTED)) {
            // The not-supported marker is tested before the busy marker and before frame parsing,
            // so it wins when more than one appears.
            return -2;
        }
        //检验是否返回 主机忙
        if (isContainData(result, Constant.PRINTER_IS_BUSY)) {
            return -3;
        }
        //除此之外  查询成功的反馈格式为    55 55 ** ** ** ** AA AA  这种指令
        int operationLength = 7;
        int length = result.length;
        // Parsing works on a copy of the reply.
        byte[] temp = new byte[length];
        System.arraycopy(result, 0, temp, 0, result.length);
        for (int i = 0; i < length; i++) {
            // The scan stops once fewer than eight bytes remain from i.
            if ((i + operationLength) < length) {
                if (85 == temp[i] && (temp[i + 1] == 85) &&
                        temp[i + operationLength - 1] == -86 && temp[i + operationLength] == -86) {
                    //校验正确  解析相应数据
                    int checkCode = getCheckData(temp, i);
                    // Query types map to command-word indexes: 0, 1 and 2 map to 0, 1 and 2; 5, 6
                    // and 7 map to 3, 4 and 5; 9 maps to 6. The value comes back as a signed byte,
                    // so raw values above 127 are returned negative.
                    switch (type) {
                        case 0:
                            if (temp[i + 2] == Constant.GET_PARAMETER_COMMAND_WORD[0] && checkCode == temp[i + 5]) {
                                return temp[i + 4];
                            }
                            break;
                        case 1:
                            if (temp[i + 2] == Constant.GET_PARAMETER_COMMAND_WORD[1] && checkCode == temp[i + 5]) {
                                return temp[i + 4];
                            }
                            break;
                        case 2:
                            if (temp[i + 2] == Constant.GET_PARAMETER_COMMAND_WORD[2] && checkCode == temp[i + 5]) {
                                return temp[i + 4];
                            }
                            break;
                        case 5:
                            if (temp[i + 2] == Constant.GET_PARAMETER_COMMAND_WORD[3] && checkCode == temp[i + 5]) {
                                return temp[i + 4];
                            }
                            break;
                        case 6:
                            if (temp[i + 2] == Constant.GET_PARAMETER_COMMAND_WORD[4] && checkCode == temp[i + 5]) {
                                return temp[i + 4];
                            }
                            break;
                        case 7:
                            if (temp[i + 2] == Constant.GET_PARAMETER_COMMAND_WORD[5] && checkCode == temp[i + 5]) {
                                return temp[i + 4];
                            }
                            break;
                        case 9: {
                            if (temp[i + 2] == Constant.GET_PARAMETER_COMMAND_WORD[6] && checkCode == temp[i + 5]) {
                                return temp[i + 4];
                            }
                            break;
                        }
                    }
                }
            } else {
                break;
            }
        }
        // Reached when no frame matches the requested type with a good check byte, or when the
        // type is not one of the listed cases.
        return -1;
    }

    /**
     * 获取蓝牙信息 软件版本号
     *
     * @param result
     * @return
     */
    public static String checkPrinterSoftWareVersion(byte[] result, boolean isBigOrLittle) {
        // Any reply that is not exactly two bytes yields the string "-1".
        String wareVersion = "-1";
        if (result.length != 2) {
            return wareVersion;
        }
        wareVersion = getWareVersion(result, isBigOrLittle);
        return wareVersion;
    }
    /**
     * Builds a two-decimal version string. Big-endian reads (b0 * 256 + b1) / 100; for example,
     * {1, 44} gives 300 / 100, which formats as "3.00". Little-endian reads b0 + b1 / 100; for
     * example, {3, 5} gives "3.05". The English locale keeps the decimal separator a dot whatever
     * the device locale is.
     */
    private static String getWareVersion(byte[] result, boolean isBigOrLittle){
        if(result!=null&&result.length==2){
            double version;
            if(isBigOrLittle){
                //大端
                int high = ByteUtil.byte2int(result[0])*256+ByteUtil.byte2int(result[1]);
                version = high/100.0;
            }else {
                //小端
                version =ByteUtil.byte2int(result[0])+ByteUtil.byte2int(result[1])/100.0;
            }
            String str = "-1";
            // Both minimum and maximum fraction digits are 2, so a whole number still prints two
            // decimals and any extra digits are rounded away.
            NumberFormat formatInteger=NumberFormat.getNumberInstance(Locale.ENGLISH);
            formatInteger.setMinimumFractionDigits(2);
            formatInteger.setMaximumFractionDigits(2);
            str=formatInteger.format(version);
            return str;
        }
        return "-1";
    }

    /**
     * A single byte is treated as the high byte, so {3} gives 768. Two bytes are read big-endian
     * and unsigned, so {1, 2} gives 258. A null input or any other length gives -1.
     */
    public static int checkPrinterType(byte[] data) {
        if (data == null) {
            return -1;
        }
        int length = data.length;
        if (length == 1) {
            return ByteUtil.byte2int(data[0]) * 256;
        } else if (length == 2) {
            return ByteUtil.byte2int(data[0]) * 256 + ByteUtil.byte2int(data[1]);
        }
        return -1;
    }

    /**
     * 获取蓝牙信息 唯一码
     *
     * @param result
     * @return
     */
    public static String checkPrinterSn(byte[] result) {
        // Needs exactly five bytes, but only the first four form the code: each becomes two hex
        // digits, and the result is upper-cased.
        byte[] temp = new byte[4];
        String wareVersion = "-1";
        if (result.length != 5) {
            return wareVersion;
        }
        for (int i = 0; i < 4; i++) {
            temp[i] = result[i];
        }
        // ORing with 0xFFFFFF00 forces an eight-digit hex string, so substring(6) always gives two
        // digits with a leading zero kept. For example, a byte of 5 gives "ffffff05", which
        // becomes "05".
        String firstByte = Integer.toHexString(0xFF & temp[0] | 0xFFFFFF00).substring(6);
        String secondByte = Integer.toHexString(0xFF & temp[1] | 0xFFFFFF00).substring(6);
        String thirdByte = Integer.toHexString(0xFF & temp[2] | 0xFFFFFF00).substring(6);
        String fourthByte = Integer.toHexString(0xFF & temp[3] | 0xFFFFFF00).substring(6);
        wareVersion = firstByte + secondByte + thirdByte + fourthByte;

        return wareVersion.toUpperCase();
    }

    /**
     * 获取硬件版本号
     *
     * @param result
     * @return
     */
    public static String checkPrinterHardWareVersion(byte[] result, boolean isBigOrLittle) {
        // Shares getWareVersion with the software version, so both use the same byte order rule
        // and the same "-1" result for a wrong length.
        String wareVersion = "-1";
        if (result.length != 2) {
            return wareVersion;
        }
        wareVersion = getWareVersion(result, isBigOrLittle);
        return wareVersion;
    }

    /**
     * 解析RFID数据
     *
     * @param result 回调的数据
     * @return
     */
    public static HashMap<String, Object> checkPrinterRfidParameter(byte[] result) {
        // The success head must appear and the illegal-parameter marker must not; only then is the
        // frame parsed. Every other outcome fills the placeholder values from setFailData and sets
        // an RfidDefaultState code.
        HashMap<String, Object> map = new HashMap<>(7);
        boolean isSuccess = isContainData(result, Constant.QUERY_RFID_SUCCESS_HEAD);
        if (isSuccess) {
            // Seeing the success head is not enough: a reply that also carries the
            // illegal-parameter marker is treated as a failure with state -1.
            isSuccess = !isContainData(result, Constant.ILLEGAL_RFID_PARAMETER);
            //包含。  证明返回的时间Rfid数据
            if (isSuccess) {
                map = parseContainRfidHeadData(result);
            } else {
                setFailData(map);
                map.put("RfidDefaultState", -1);
            }
        } else {
            //检验是否返回“主机不支持”
            if (isContainData(result, Constant.PRINTER_NOT_SUPPORTED)) {
                //返回-2 由上级提示：主机不支持该功能!
                setFailData(map);
                // -2 returns at once, so the checks below never overwrite it.
                map.put("RfidDefaultState", -2);
                return map;
            }
            //检验是否返回 主机忙
            if (isContainData(result, Constant.PRINTER_IS_BUSY)) {
                setFailData(map);
                map.put("RfidDefaultState", -3);
            }

            setFailData(map);
            map.put("RfidDefaultState", -1);
        }
        return map;
    }

    /**
     * Sets the placeholder values every failure result shares: empty strings for the text keys and
     * -1 for the numeric ones. RfidDefaultState is left to the caller.
     */
    private static void setFailData(HashMap<String, Object> map) {
        map.put("RfidUuid", "");
        map.put("RfidBarCode", "");
        map.put("RfidBatchSerialNumber", "");
        map.put("RfidAllPaperMetres", -1);
        map.put("RfidUsedPaperMetres", -1);
        map.put("RfidConsumablesType", -1);
    }

    /**
     * 解析包含   默认数据头部的数据
     *
     * @param data
     * @param head
     * @return
     */
    public static byte[] parseContainHeadData(byte[] data, byte[] head) {
        // Returns the payload of the first valid frame whose command byte equals head[2]. The two
        // sync bytes are compared with literal 85s, so head[0] and head[1] are not read. Offsets
        // assume a three-byte head; for example, 55 55 C 02 P1 P2 X AA AA with X = C^02^P1^P2
        // yields {P1, P2}.
        byte[] realData = null;
        int dataLength = data.length;
        int checkLength = head.length;
        for (int i = 0; i < dataLength; i++) {
            if (data[i] == 85 && (i + checkLength + 1 < dataLength) &&
                    data[i + 1] == 85 && (data[i + 2] == head[2])) {

                //符合  校验长度 和校验码
                int mLength = ByteUtil.byte2int(data[i + 3]);
                // A matching header with a zero length ends the search at once with null; it does
                // not go on to later frames.
                if (mLength == 0) {
                    return null;
                }
                byte[] parsed = new byte[mLength];
                // The total frame size is the payload length plus 7, and the whole frame must fit
                // in the buffer.
                mLength = mLength + 7;
                if (data[i] == 85 && (i + mLength) <= dataLength) {
                    int checkCode = data[i + checkLength - 1];
                    //mLength 2 包含校验和校验码，不包含标识和长度
                    mLength = mLength - checkLength - 2;
                    for (int j = 1; j < mLength; j++) {
                        checkCode = checkCode ^ data[i + checkLength - 1 + j];
                    }
                    if (checkCode == data[i + checkLength + mLength - 1] &&
                            data[i + checkLength + mLength] == -86 &&
                            data[i + checkLength + mLength + 1] == -86) {
                        //校验长度正确,校验码正确
                        for (int k = 0; k < ByteUtil.byte2int(data[i + 3]); k++) {
                            // Payload bytes start right after the length byte, at i + 4 for a
                            // three-byte head.
                            parsed[k] = data[i + checkLength + 1 + k];
                        }
                        realData = parsed;
                        break;
                    }
                }
            }
        }
        // A head that matches but fails the checksum returns null, not an array of the
        // declared length.
        return realData;
    }

    /**
     * 解析包含 Rfid数据头部标识符的数据
     *
     * @param data
     * @return
     */
    private static HashMap<String, Object> parseContainRfidHeadData(byte[] data) {
        // Looks for a frame with command byte 27, checks its XOR and trailer, and hands the rest
        // of the buffer from that frame start to getRfidData. Once a header has set len, the value
        // stays set, so later indexes holding 85 are checked as frame starts with that same
        // length.
        int dataLength = data.length;
        byte[] realData = new byte[dataLength];
        System.arraycopy(data, 0, realData, 0, data.length);
        HashMap<String, Object> map = new HashMap<>(7);
        int len = 0;
        int checkLength = 0;
        for (int i = 0; i < dataLength; i++) {
            if (realData[i] == 85 &&
                    (i + 3 + 1 < dataLength)) {
                if (realData[i + 1] == 85 && realData[i + 2] == 27) {
                    //符合  校验长度 和校验码
                    //得到数据段长度
                    len = ByteUtil.byte2int(realData[i + 3]);
                }
            }
            // Until an RFID frame start is found, len is still 0 and scanning moves on to the
            // next byte.
            if (len == 0) {
                continue;
            }
            // The total frame size is the payload length plus 7, matching the layout used across
            // this class.
            checkLength = len + 7;
            if (realData[i] == 85 && i + checkLength <= dataLength) {
                // The XOR starts at the command byte and covers the length and payload bytes; the
                // check byte sits at i + 2 + mLength.
                int checkCode = realData[i + 2];
                //mLength 2 包含校验和校验码
                int mLength = checkLength - 3 - 2;
                for (int j = 1; j < mLength; j++) {
                    checkCode = checkCode ^ realData[i + 2 + j];
                }
                if (checkCode == realData[i + 2 + mLength] &&
                        realData[i + 3 + mLength] == -86 &&
                        realData[i + 4 + mLength] == -86) {
                    //校验长度正确,校验码正确
                    return getRfidData(Arrays.copyOfRange(realData, i, dataLength));
                }
            }
        }
        // Reached when no frame passes, giving the same placeholder map as the other failures,
        // with state -1.
        setFailData(map);
        map.put("RfidDefaultState", -1);
        return map;
    }

    /**
     * 解析RFID 有效数据
     *
     * @param data
     * @return
     */
    private static HashMap<String, Object> getRfidData(byte[] data) {
        // Reads the RFID fields at offsets from the frame start: the UUID is at bytes 4 to 11,
        // then come a length-prefixed bar code, a length-prefixed batch number, two big-endian
        // unsigned shorts and one type byte. Example with a bar code length of 3 and a batch
        // length of 2: the bar code is at 13 to 15, the batch length at 16 and the batch at 17 to
        // 18. The total length is at 19 and 20, the used length at 21 and 22, and the type at 23.
        byte[] temp = new byte[data.length];
        System.arraycopy(data, 0, temp, 0, data.length);
        HashMap<String, Object> map = new HashMap<>(7);

        //得到Rfid终身码
        byte[] uuid = new byte[8];
        int point = 0;
        for (int i = 4; i < 12; i++) {
            uuid[point] = temp[i];
            point++;
        }
        map.put("RfidUuid", ByteUtil.toHex(uuid));

        //得到Rfid扩展码

        int barCodeLength = ByteUtil.byte2int(temp[12]);
        // endPoint is one past the bar code, which is exactly where the batch-number length byte
        // sits.
        int endPoint = 12 + barCodeLength + 1;
        byte[] barCode = new byte[barCodeLength];
        point = 0;
        for (int i = 13; i < endPoint; i++) {
            barCode[point] = temp[i];
            point++;
        }
        // new String(byte[]) decodes with the platform default charset.
        map.put("RfidBarCode", new String(barCode));

        //批次流水码
        int batchSerialNumberLength = ByteUtil.byte2int(temp[endPoint]);
        int startPoint = endPoint;
        endPoint = startPoint + batchSerialNumberLength + 1;
        byte[] batchSerialNumber = new byte[batchSerialNumberLength];
        point = 0;
        for (int i = startPoint + 1; i < endPoint; i++) {
            batchSerialNumber[point] = temp[i];
            point++;
        }
        map.put("RfidBatchSerialNumber", new String(batchSerialNumber));

        //耗材总长度
        int allPaperMetresIndependent = ByteUtil.byte2int(temp[endPoint]);
        endPoint = endPoint + 1;
        int allPaperMetresMerge = ByteUtil.byte2int(temp[endPoint]);
        // High byte times 256 plus the low byte, both unsigned; for example, 0x01 and 0x2C give
        // 300.
        int allPaperMetres = allPaperMetresIndependent * 256 + allPaperMetresMerge;
        map.put("RfidAllPaperMetres", allPaperMetres);

        //已使用耗材长度
        endPoint = endPoint + 1;
        int usedPaperMetresIndependent = ByteUtil.byte2int(temp[endPoint]);
        endPoint = endPoint + 1;
        int usedPaperMetresMerge = ByteUtil.byte2int(temp[endPoint]);
        int usedPaperMetres = usedPaperMetresIndependent * 256 + usedPaperMetresMerge;
        map.put("RfidUsedPaperMetres", usedPaperMetres);

        //耗材类型
        endPoint = endPoint + 1;
        int consumablesType = ByteUtil.byte2int(temp[endPoint]);
        map.put("RfidConsumablesType", consumablesType);

        // 0 marks a successful parse, set only after every field has been stored.
        map.put("RfidDefaultState", 0);
        return map;
    }

    /**
     * 检测接收的数据 是否为成功
     *
     * @param mProgress
     * @param responseType
     * @param out
     * @param in
     * @param printerState
     * @return
     */
    public static boolean checkResponseData(int mProgress, int responseType, OutputStream out,
                                            InputStream in, PrintCallback printerState, boolean isResponseCheckCommand) {

        // Sends the page-end or job-end instruction through DataSend and maps the result: -1 means
        // the exchange failed, 0 means success and anything else is a plain failure. When
        // isResponseCheckCommand is true, the abnormal-response callback is suppressed.
        if (responseType == END_PAGE_PRINT) {
            //单页结束请求
            int mState = DataSend.printPageEndInstructionSend(mProgress, out, in, printerState);
            if (mState == -1) {
                // In the page-end path the heartbeat flag is set on -1 whether or not the callback
                // is suppressed.
                if (isResponseCheckCommand) {
                    HeartBeatConstant.getInstance().setBeat(true);
                    return false;
                }
                printerState.onAbnormalResponse(16);
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            } else if (mState == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            //打印任务发送结束指令
            int printEndState = DataSend.printEndInstructionSend(mProgress, out, in, printerState);
            LogFileUtils.e(TAG, "SDK-功能测试-完成总结束-结束状态：" + printEndState);
            //如果在成功接受的情况下，直接返回状态
            if (printEndState == -1) {
                //-1 异常
                if (isResponseCheckCommand) {
                    //不做异常回调
                    return false;
                }
                // While an abnormal exit from printing is in progress, a -1 returns false without
                // the callback; this path never touches the heartbeat flag.
                if (Constant.isExceptionExitPrint) {
                    //异常退出打印时不再回调onAbnormalResponse
                    return false;
                }
                printerState.onAbnormalResponse(16);
                return false;
            } else {
                // Only state 0 counts as success; every other non-negative value returns false.
                return printEndState == 0;
            }
        }
    }

    /**
     * 200 行校验
     *
     * @param out
     * @param in
     * @param printerState
     * @param mProgress
     * @param isResponseCheckCommand
     * @return
     */
    public static boolean printCheckData200(OutputStream out, InputStream in, PrintCallback printerState, int mProgress, boolean isResponseCheckCommand) {
        // Runs the check handshake that follows each block of rows. It waits for a first reply,
        // compares it with the expected success frame and otherwise resends the check frame up to
        // 50 times, each round waiting about 500 ms. The printer's exception replies end the
        // method with false. When isResponseCheckCommand is false, failures also report code 16,
        // or 19 for an exception, and set the heartbeat flag.
        try {
            byte[] responseCheckData;
            boolean isReceived = false;
            // Waits up to 50 polls of 10 ms, about 500 ms, for any byte to arrive before deciding
            // which branch to take.
            for (int m = 0; m < TIME_OUT; m++) {
                int length = in.available();
                if (length > 0) {
                    isReceived = true;
                    break;
                }
                Thread.sleep(10);
            }
            // DataGenerator builds three frames for this progress value. Mode 0 is the expected
            // success reply, mode 1 is the refusal reply, and mode 2 is the frame that is written
            // out on every retry.
            final byte[] dataCheck200Success = DataGenerator.generateCheckData200(mProgress, 0);
            final byte[] dataCheckFailure = DataGenerator.generateCheckData200(mProgress, 1);
            final byte[] retransmission200Data = DataGenerator.generateCheckData200(mProgress, 2);

            if (!isReceived) {
                //在规定时间内未收到反馈 则重发200校验数据
                for (int repeatRequesCount = 0; repeatRequesCount < 50; repeatRequesCount++) {
                    responseCheckData = new byte[20];
                    //重发200 校验数据
                    clearCatchStream(in, responseCheckData);
                    out.write(retransmission200Data);
                    LogFileUtils.e(TAG, "SDK-功能测试-未收到数据超时重发200行校验数据：" + ByteUtil.toHexLog(retransmission200Data));
                    boolean isResponsed = false;
                    for (int i = 0; i < TIME_OUT; i++) {
                        if (in.available() > 0) {
                            isResponsed = true;
                            break;
                        }
                        Thread.sleep(10);
                    }
                    if (isResponsed) {
                        // Reads at most 20 bytes; anything longer stays in the stream for the next
                        // read.
                        in.read(responseCheckData);
                        LogFileUtils.e(TAG, "SDK-功能测试-未收到数据超时重发200行校验数据返回指令：" + ByteUtil.toHexLog(responseCheckData));
                        // The ternary picks the exception check with or without the callback; a
                        // true result means the printer reported an exception, so the handshake
                        // ends.
                        if (isResponseCheckCommand ?
                                DataProcess.exceptionHanding(responseCheckData) : DataProcess.exceptionHandingWithCallback(responseCheckData, printerState)) {
                            return false;
                        }
                        boolean isDataCorrect = isContainData(responseCheckData, dataCheck200Success);
                        Log.e(TAG, "SDK-功能测试-比较: " + ByteUtil.toHexLog(responseCheckData));
                        Log.e(TAG, "SDK-功能测试-被比较: " + ByteUtil.toHexLog(dataCheck200Success));
                        Log.e(TAG, "SDK-功能测试-未收到数据超时重发200行校验数据校验是否通过: " + isDataCorrect);
                        if (isDataCorrect) {
                            return true;
                        } else {
                            //判断是否是拒绝
                            if (isContainData(responseCheckData, dataCheckFailure)) {
                                Thread.sleep(100);
                            }
                        }
                    }
                }
                if (!isResponseCheckCommand) {
                    printerState.onAbnormalResponse(16);
                    HeartBeatConstant.getInstance().setBeat(true);
                }
                return false;
            }
            //收到反馈 读取200行校验结果
            responseCheckData = new byte[20];
            // Data is known to be available here, so this read is the first reply to the original
            // check frame.
            in.read(responseCheckData);
            LogFileUtils.e(TAG, "SDK-功能测试-200行校验—接受数据：" + ByteUtil.toHexLog(responseCheckData));
            if (isResponseCheckCommand ?
                    DataProcess.exceptionHanding(responseCheckData) : DataProcess.exceptionHandingWithCallback(responseCheckData, printerState)) {
                return false;
            }
            boolean isFirstCorrect = isContainData(responseCheckData, dataCheck200Success);
            LogFileUtils.e(TAG, "SDK-功能测试-200行校验—第一次接收200行校验数据：" + ByteUtil.toHexLog(responseCheckData) + "\n" + "校验是否通过:" + isFirstCorrect);
            if (isFirstCorrect) {
                return true;
            }
            // The first reply was a refusal: pause 100 ms, then retry up to 50 times.
            if (isContainData(responseCheckData, dataCheckFailure)) {
                //被拒绝 重发200校验数据
                Thread.sleep(100);
                for (int repeatRequesCount = 0; repeatRequesCount < 50; repeatRequesCount++) {
                    boolean isResponsed = false;
                    responseCheckData = new byte[20];
                    out.write(retransmission200Data);
                    LogFileUtils.e(TAG, "SDK-功能测试-200行第" + repeatRequesCount + "次拒绝重发：" + ByteUtil.toHexLog(retransmission200Data));
                    for (int i = 0; i < TIME_OUT; i++) {
                        if (in.available() > 0) {
                            isResponsed = true;
                            break;
                        }
                        Thread.sleep(10);
                    }
                    if (isResponsed) {
                        in.read(responseCheckData);
                        LogFileUtils.e(TAG, "SDK-功能测试-200行校验拒绝重发后—接受：" + ByteUtil.toHexLog(responseCheckData));
                        if (isResponseCheckCommand ?
                                DataProcess.exceptionHanding(responseCheckData) : DataProcess.exceptionHandingWithCallback(responseCheckData, printerState)) {
                            // In this loop the heartbeat flag is set on an exception reply even
                            // when isResponseCheckCommand is true.
                            HeartBeatConstant.getInstance().setBeat(true);
                            return false;
                        }
                        boolean isDataCorrect = isContainData(responseCheckData, dataCheck200Success);
                        LogFileUtils.e(TAG, "SDK-功能测试-200行校验拒绝重发后—接收数据：" + ByteUtil.toHexLog(responseCheckData) + "\n" + "校验是否通过:" + isDataCorrect);
                        if (isDataCorrect) {
                            return true;
                        } else {
                            //判断是否是拒绝
                            if (isContainData(responseCheckData, dataCheckFailure)) {
                                LogFileUtils.e(TAG, "SDK-功能测试-200行校验拒绝-休眠100毫秒");
                                Thread.sleep(100);
                            }
                        }
                    }
                }
                if (!isResponseCheckCommand) {
                    printerState.onAbnormalResponse(16);
                    HeartBeatConstant.getInstance().setBeat(true);
                }
                return false;
            }
            //发送200校验数据
            for (int repeatRequesCount = 0; repeatRequesCount < 50; repeatRequesCount++) {
                boolean isResponsed = false;
                responseCheckData = new byte[20];
                //重发200 校验数据
                out.write(retransmission200Data);
                for (int i = 0; i < TIME_OUT; i++) {
                    if (in.available() > 0) {
                        isResponsed = true;
                        break;
                    }
                    Thread.sleep(10);
                }
                if (isResponsed) {
                    in.read(responseCheckData);
                    if (isResponseCheckCommand ?
                            DataProcess.exceptionHanding(responseCheckData) : DataProcess.exceptionHandingWithCallback(responseCheckData, printerState)) {
                        return false;
                    }
                    boolean isDataCorrect = isContainData(responseCheckData, dataCheck200Success);
                    LogFileUtils.e(TAG, "SDK-功能测试-200行第" + repeatRequesCount + "次拒绝重发：" + ByteUtil.toHexLog(retransmission200Data));
                    if (isDataCorrect) {
                        return true;
                    } else {
                        //判断是否是拒绝
                        if (isContainData(responseCheckData, dataCheckFailure)) {
                            Thread.sleep(100);
                        }
                    }
                }
            }
            if (!isResponseCheckCommand) {
                HeartBeatConstant.getInstance().setBeat(true);
                printerState.onAbnormalResponse(16);
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "SDK-功能测试-200行校验进入io异常: ");
            if (!isResponseCheckCommand) {
                printerState.onAbnormalResponse(19);
                HeartBeatConstant.getInstance().setBeat(true);
            }
            return false;
        }
    }

    /**
     * 获取打印历史上次打印数据
     *
     * @param result
     * @param printerState
     * @return
     */
    public static ArrayList<PrintingHistoryData> printingHistoryData(byte[] result, Callback printerState) {

        // Collects print-history records from frames with command byte 98 and reads the expected
        // record count from the first valid frame with command byte 99. The not-supported and busy
        // markers each return one record with all fields set to -2 or -3. A count that does not
        // agree with the parsed records adds a -1 record.
        ArrayList<PrintingHistoryData> printingHistoryArrayList = new ArrayList<>();
        if (isContainData(result, Constant.PRINTER_NOT_SUPPORTED)) {
            PrintingHistoryData printingHistoryData = new PrintingHistoryData();
            printingHistoryData.setAlreadyUsedNumberl(-2);
            printingHistoryData.setLimitNumber(-2);
            printingHistoryData.setUuId("-2");
            printingHistoryArrayList.add(printingHistoryData);
            return printingHistoryArrayList;
        }
        //检验是否返回 主机忙
        if (isContainData(result, Constant.PRINTER_IS_BUSY)) {
            PrintingHistoryData printingHistoryData = new PrintingHistoryData();
            printingHistoryData.setAlreadyUsedNumberl(-3);
            printingHistoryData.setLimitNumber(-3);
            printingHistoryData.setUuId("-3");
            printingHistoryArrayList.add(printingHistoryData);
            return printingHistoryArrayList;
        }
        int dataLength = result.length;
        int i = 0;
        int lineNumber = 0;
        while (i < dataLength) {
            // At least four bytes must remain so that the sync, command and length bytes can all
            // be read.
            if (i + 3 >= dataLength) {
                break;
            }
            byte[] temp = null;
            if (result[i] == 85 && result[i + 1] == 85 && result[i + 2] == 98) {
                // The total frame size is 4 header bytes (sync, sync, command, length) plus the
                // payload plus the check byte and two trailer bytes. For example, a length of 24
                // gives 31.
                int realiLength = 4 + ByteUtil.byte2int(result[i + 3]) + 3;
                // A frame is skipped only when it would run past the buffer end.
                if (i + realiLength > dataLength) {
                    i++;
                    continue;
                }
                temp = new byte[realiLength];
                System.arraycopy(result, i, temp, 0, realiLength);
                // getAnalyticalData adds the records only if the frame's XOR matches; a bad frame
                // is skipped without any error record.
                getAnalyticalData(printerState, printingHistoryArrayList, temp);
                i = i + realiLength;
            } else if (result[i] == 85 && result[i + 1] == 85 && result[i + 2] == 99) {
                int realiLength = 4 + ByteUtil.byte2int(result[i + 3]) + 3;
                if (i + realiLength > dataLength) {
                    i++;
                    continue;
                }
                temp = new byte[realiLength];
                System.arraycopy(result, i, temp, 0, realiLength);
                if (temp[0] == 85 && temp[1] == 85 && temp[2] == 99) {
                    if (temp[temp.length - 1] == -86 && temp[temp.length - 2] == -86) {
                        //数据正确
                        lineNumber = ByteUtil.byte2int(temp[4]);
                        break;
                    }
                }
                i = i + realiLength;
            } else {
                i++;
            }
        }
        // The count is accepted when it exceeds the parsed records by 0, 1 or 2. For example, a
        // count of 5 with 4 records passes, while a count of 5 with 6 records or 1 record adds a
        // -1 record after the parsed ones. With no count frame the count stays 0, so any parsed
        // record triggers the error record.
        if (lineNumber - printingHistoryArrayList.size() >= 3 || lineNumber - printingHistoryArrayList.size() < 0) {
            //防止返回数量和实际数量误差超过2个，返回异常
            PrintingHistoryData printingHistoryData = new PrintingHistoryData();
            printingHistoryData.setAlreadyUsedNumberl(-1);
            printingHistoryData.setLimitNumber(-1);
            printingHistoryData.setUuId("-1");
            printingHistoryArrayList.add(printingHistoryData);
            return printingHistoryArrayList;
        } else {
            return printingHistoryArrayList;
        }
    }

    /**
     * 获取RFID成功次数
     *
     * @param result
     * @return
     */
    public static HashMap<String, Object> getPrinterRfidSuccessTimes(byte[] result) {
        // Returns the total and successful RFID read counts from a four-byte payload. Busy is
        // tested before not-supported here, the reverse of the other queries in this class.
        HashMap<String, Object> map = new HashMap<>(3);
        //检验是否返回 主机忙
        if (isContainData(result, Constant.PRINTER_IS_BUSY)) {
            map.put("RfidDefaultState", -3);
            map.put("RfidReadTotalNumber", -1);
            map.put("RfidReadSuccessNumber", -1);
            return map;
        }
        //检验是否返回 主机不支持
        if (isContainData(result, Constant.PRINTER_NOT_SUPPORTED)) {
            map.put("RfidDefaultState", -2);
            map.put("RfidReadTotalNumber", -1);
            map.put("RfidReadSuccessNumber", -1);
            return map;
        }

        // parseContainHeadData gives null for a missing frame, a zero length or a bad checksum,
        // and each of these maps to state -1.
        byte[] parseData = parseContainHeadData(result, Constant.GET_PRINTER_RFID_SUCCESS_TIMES_HEADER);
        if(parseData==null){
            map.put("RfidDefaultState", -1);
            map.put("RfidReadTotalNumber", -1);
            map.put("RfidReadSuccessNumber", -1);
            return map;
        }
        if (parseData.length != 4) {
            map.put("RfidDefaultState", -1);
            map.put("RfidReadTotalNumber", -1);
            map.put("RfidReadSuccessNumber", -1);
            return map;
        }
        //运行到这里，就有在数据包含正确
        map.put("RfidDefaultState", 0);
        //总次数
        int rfidTotalNumber = ByteUtil.byte2int(parseData[0]) * 256 + ByteUtil.byte2int(parseData[1]);
        map.put("RfidReadTotalNumber", rfidTotalNumber);

        //成功次数
        int rfidSuccessNumber = ByteUtil.byte2int(parseData[2]) * 256 + ByteUtil.byte2int(parseData[3]);
        map.put("RfidReadSuccessNumber", rfidSuccessNumber);

        return map;
    }

    /**
     * 解析成功回调数据
     *
     * @param printState
     * @param printingHistoryArrayList
     * @param temp
     */
    private static void getAnalyticalData(Callback printState, ArrayList<PrintingHistoryData> printingHistoryArrayList, byte[] temp) {
        // Splits the payload of a command-98 frame into 12-byte records: 8 bytes of UUID as hex, a
        // big-endian limit at bytes 8 and 9 and a big-endian used count at bytes 10 and 11. The
        // records are kept only if the frame's XOR matches. Any other frame is passed to
        // DataProcess.electricityChangeProcess.
        int length = temp.length;
        if (length > 3 && temp[0] == 85 && temp[1] == 85 && temp[2] == 98) {
            //包含
            int checkSum = 0;
            // As in the other checks, every byte, the length byte included, is folded in signed.
            checkSum = checkSum ^ temp[2];
            checkSum = checkSum ^ temp[3];
            byte[] result = new byte[12];
            ArrayList<PrintingHistoryData> mList = new ArrayList<>();
            int index = 0;
            // Payload bytes run from index 4 up to, but not including, the check byte and the two
            // trailer bytes. Each of them is folded into the checksum, even those in an incomplete
            // last group.
            for (int i = 4; i < length - 3; i++) {
                checkSum = checkSum ^ temp[i];
                result[index] = temp[i];
                // A group is emitted only when the twelfth byte arrives; a shorter remainder never
                // becomes a record.
                if (index == 11) {
                    //一组数据结束
                    PrintingHistoryData printingHistoryData = new PrintingHistoryData();
                    byte[] uuid = new byte[8];
                    System.arraycopy(result, 0, uuid, 0, 8);
                    printingHistoryData.setUuId(ByteUtil.toHex(uuid));
                    printingHistoryData.setLimitNumber(ByteUtil.byte2int(result[8]) * 256 + ByteUtil.byte2int(result[9]));
                    printingHistoryData.setAlreadyUsedNumberl(ByteUtil.byte2int(result[10]) * 256 + ByteUtil.byte2int(result[11]));
                    mList.add(printingHistoryData);
                    index = 0;
                } else {
                    index++;
                }
            }
            // The check byte sits third from the end, just before the two 0xAA bytes.
            if (checkSum == temp[length - 3]) {
                //数据正确
                printingHistoryArrayList.addAll(mList);
            }
        } else {
            DataProcess.electricityChangeProcess(temp, printState);
        }
    }

    /**
     * 检测返回的蓝牙Mac地址
     *
     * @param result
     * @return
     */
    public static String checkPrinterMacAddress(byte[] result) {
        // Needs exactly six bytes and joins their upper-cased ByteUtil.toHex forms with colons; a
        // null input or any other length gives "-1".
        if (result == null) {
            return "-1";
        }
        int length = result.length;
        if (length != 6) {
            return "-1";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            buffer.append(ByteUtil.toHex(result[i]).toUpperCase());
            // Breaks before the last separator, so the string ends with the final byte and has no
            // trailing colon.
            if (i == length - 1) {
                break;
            }
            buffer.append(":");
        }
        return buffer.toString();
    }

    /**
     * 获取校验码校验
     *
     * @param result
     * @param i
     * @return
     */
    static int getCheckData(byte[] result, int i) {
        // XORs the command byte at i+2, the length byte at i+3 and the payload bytes that follow.
        // For example, a command of 1, a length of 1 and a payload of 5 give 1^1^5 = 5.
        int checkCode = 0;
        checkCode = result[i + 2] ^ result[i + 3];
        // The payload, from i+4 through i+3+length, fits only if length < result.length - 3 - i.
        // If it does not fit, -1 is returned.
        if (result[i + 3] < result.length - 3 - i) {
            for (int k = 1; k <= result[i + 3]; k++) {
                checkCode = checkCode ^ result[i + 3 + k];
            }
        } else {
            return -1;
        }
        return checkCode;
    }

    /**
     * 清楚缓存
     *
     * @param in
     * @param data
     * @throws IOException
     */
    public static void clearCatchStream(InputStream in, byte[] data) throws IOException {
        // Reads up to data.length bytes that are already waiting. It keeps them in data only if
        // they contain both a 55 55 pair and an AA AA pair, and otherwise zero-fills data. With
        // nothing waiting, data is simply zeroed, so the caller always gets either a frame-looking
        // buffer or all zeros.
        int dataLength = data.length;
        if (in.available() > 0) {
            in.read(data);
            if (isContainData(data, new byte[]{85, 85}) && isContainData(data, new byte[]{-86, -86})) {
                //包含
                return;
            } else {
                for (int i = 0; i < dataLength; i++) {
                    data[i] = 0;
                }
            }
        } else {
            for (int i = 0; i < dataLength; i++) {
                data[i] = 0;
            }
        }
    }

    /**
     * 解析主机信息
     *
     * @param data
     * @param isBigOrLittle
     * @return
     */
    public static PrinterInfo checkPrinterInformation(byte[] data, boolean isBigOrLittle) {

        // Reads printer information from the payload of the matching frame, which must hold at
        // least 10 bytes. Bytes 0 and 1 are the hardware version, 2 and 3 the software version, 4
        // and 5 the head width, 6 the accuracy, 7 the head alignment, and 8 and 9 the RFID read
        // and write flags. On failure only the support state -1 is set.
        PrinterInfo mInfo = new PrinterInfo();
        byte[] realData = parseContainHeadData(data, Constant.GET_PRINTER_INFORMATION_SUCCESS_HEAD);
        // parseContainHeadData returns null for a missing or failed frame; a payload shorter than
        // 10 bytes is rejected as well, so every index read below exists.
        if (realData == null || realData.length < 10) {
            mInfo.setIsSupportGetPrinterInfo(-1);
            return mInfo;
        }
        //硬件版本
        byte[] hardwareByte = new byte[2];
        System.arraycopy(realData, 0, hardwareByte, 0, 2);
        // Goes through getWareVersion, so the byte order flag changes how the two bytes become a
        // version string.
        mInfo.setPrinterHardwareVersion(getWareVersion(hardwareByte, isBigOrLittle));

        //固件版本
        byte[] softwareByte = new byte[2];
        System.arraycopy(realData, 2, softwareByte, 0, 2);
        mInfo.setPrinterSoftwareVersion(getWareVersion(softwareByte, isBigOrLittle));
        //打印头宽
        byte[] printHeadWidth = new byte[2];
        System.arraycopy(realData, 4, printHeadWidth, 0, 2);
        mInfo.setPrinterHeadWidth(printHeadWidth[0] * 256 + ByteUtil.byte2int(printHeadWidth[1]));
        //精度
        mInfo.setPrintingAccuracy(ByteUtil.byte2int(realData[6]));
        //头部对位
        mInfo.setPrintHeadAlignment(ByteUtil.byte2int(realData[7]));

        //支持Rfid ：打印机是否支持 读取rfid功能
        mInfo.setSupportRfid(realData[8] == 0x01);
        //支持Rfid ：打印机是否支持 写入rfid功能
        mInfo.setPrinterSupportrWriteRfid(realData[9] == 0x01);

        // 0 is set only after every field has been filled, marking a complete parse.
        mInfo.setIsSupportGetPrinterInfo(0);
        return mInfo;
    }

}
