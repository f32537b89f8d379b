/*
 * Static helpers that check and decode reply frames a printer sends back over a byte stream, and
 * that drive the wait-and-resend exchange after print data is sent. Most frames handled here start
 * with 0x57 0x46, then a command byte, a length byte, that many data bytes, an XOR checksum over
 * command, length and data, and two 0xAA tail bytes, so a frame with n data bytes is n+7 bytes
 * long. The isContainData family finds a header, or a whole checksummed frame, anywhere in a
 * received buffer, and the parse methods repeat the same checks before turning fields into
 * strings, maps or history records. Status parsing keeps the last cover, power, paper and RFID
 * values in static fields of Constant, and the first three fire Callback methods only when they
 * change. The print-check methods block the calling thread with sleeps while polling an
 * InputStream, write queries to an OutputStream, and report failure through PrintCallback and the
 * shared HeartBeatConstant beat flag.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * 打印机数据校验
 */
public class DataCheckWiFi {
    /**
     * Tag passed to LogFileUtils for every log line written here.
     */
    private static final String TAG = "DataCheckWiFi";

    /**
     * Value of isPageEnd in checkResponseData that selects the page-end exchange; any other value
     * runs the final end exchange instead.
     */
    private static final int END_PAGE_PRINT = 1;
    /**
     * Cap on query resends in printCheckData200 when the first reply is neither the success nor
     * the busy pattern; the busy and no-reply paths use a fixed 50 instead.
     */
    private static final int REPEAT_REQUEST_COUNTS = 10;
    /**
     * Number of 10 ms polls of inputStream.available() before a wait gives up, so each wait in
     * printCheckData200 lasts about 500 ms plus scheduling delay.
     */
    private static final int TIME_OUT = 50;
    //是否需要上报异常
    public static boolean sAllowReportException = true;

    public static long count = 0;

    /**
     * 校验发过来的是否是打印机返回的数据
     *
     * @param rec    收取到的byte数组
     * @param header 返回数据头
     * @return 校验结果
     */
    public static boolean isContainData(byte[] rec, byte[] header) {
        // Plain substring search: each position whose byte equals header[0] and that leaves room
        // for the whole header is compared byte by byte, and the first full match returns true. An
        // empty rec or header, or a header longer than rec, gives false. Example: rec {00, 57, 46,
        // 01} with header {57, 46} fails at i=0 and matches at i=1 with j reaching 2.
        boolean result = false;
        int lengthRec = rec.length;
        int lengthData = header.length;
        if (lengthRec != 0 && lengthData != 0) {
            if (lengthRec >= lengthData) {
                for (int i = 0; i < lengthRec; i++) {
                    int j = 1;
                    // The bound i + lengthData <= lengthRec keeps rec[i + j] inside the array for
                    // every j below lengthData.
                    if (rec[i] == header[0] && (i + lengthData) <= lengthRec) {
                        for (; j < lengthData; j++) {
                            if (rec[i + j] != header[j]) {
                                break;
                            }
                        }
                        if (j == lengthData) {
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 查询c7指令额外增加检查数据完整性字段
     * 增加根据设备返回的长度进行异或校验完整性
     *
     * @param rec    收取到的byte数组
     * @param header 返回数据头
     * @return 校验结果
     */
    public static boolean isContainData(byte[] rec, byte[] header, int subLength) {
        // Looks for a whole frame of subLength bytes that starts with header: the header bytes
        // must match, an XOR running from the last header byte onward must equal the checksum
        // byte, and the two bytes after it must both be 0xAA. subLength is the full frame length,
        // so with a 3-byte header it is the data length plus 7. An empty rec or a zero subLength
        // gives false.
        boolean result = false;
        int lengthRec = rec.length;
        int lengthData = header.length;
        if (lengthRec != 0 && subLength != 0) {
            for (int i = 0; i < lengthRec; i++) {
                int j = 1;
                // Only starts that leave subLength bytes are tried, which keeps every read below,
                // up to rec[i + subLength - 1], inside rec.
                if (rec[i] == header[0] && (i + subLength) <= lengthRec) {
                    for (; j < lengthData; j++) {
                        if (rec[i + j] != header[j]) {
                            break;
                        }

                        // result is set only when the loop reaches the last header index without a
                        // mismatch.
                        if (j == lengthData - 1) {
                            //头部匹配
                            result = true;
                        }
                    }

                    if (result) {
                        // Example with a 3-byte header and 2 data bytes: subLength 9 gives
                        // checkLength 4, so the XOR covers offsets 2 to 5 (command, length, two
                        // data bytes), the checksum is read at offset 6 and the 0xAA bytes at
                        // offsets 7 and 8.
                        int checkLength = subLength - lengthData - 2;//去掉头尾两个字节
                        byte verifyCode = rec[i + lengthData - 1];

                        for (int k = 1; k < checkLength; k++) {
                            verifyCode = (byte) (verifyCode ^ rec[i + lengthData - 1 + k]);
                        }
                        if (verifyCode == rec[i + lengthData + checkLength - 1] &&
                                rec[i + lengthData + checkLength] == (byte) 0xaa && rec[i + lengthData + checkLength + 1] == (byte) 0xAA) {
                            //校验尾
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 快响指令返回通用校验
     *
     * @param rec    收取到的byte数组
     * @param header 返回数据头
     * @return 校验结果
     */
    public static boolean isContainDataHead(byte[] rec, byte[] header, int subLength) {
        // Same start test as the checked isContainData, but it returns as soon as the header
        // matches, so it proves only that a header sits at a start with at least subLength bytes
        // from there to the end of rec; the checksum and tail are not read.
        boolean result = false;
        int lengthRec = rec.length;
        int lengthData = header.length;
        if (lengthRec != 0 && subLength != 0) {
            for (int i = 0; i < lengthRec; i++) {
                int j = 1;
                if (rec[i] == header[0] && (i + subLength) <= lengthRec) {
                    for (; j < lengthData; j++) {
                        if (rec[i + j] != header[j]) {
                            break;
                        }

                        if (j == lengthData - 1) {
                            //头部匹配
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 校验发过来的是否是打印机返回的数据
     *
     * @param rec 收取到的byte数组
     * @return 校验结果 true:有效数据 false:中间非法数据
     */
    static boolean isContainVariableData(byte[] rec, byte[] header) {
        // Unlike the other checks, the header must sit at the very start of rec, and the frame end
        // is found by scanning instead of from a length: bytes from index 2 are collected until
        // two 0xAA in a row, the last collected byte is taken as the checksum, and the XOR of the
        // rest must equal it. Example: 57 46 10 01 05 14 AA AA collects 10 01 05 14, and 10 ^ 01 ^
        // 05 = 14, so the result is true.
        boolean result = false;
        ArrayList<Byte> list = new ArrayList<>();// 存放最终的数据
        int lengthRec = rec.length;
        int lengthData = header.length;
        boolean ifStartData = true;//是否有效数据开始
        if (lengthRec != 0) {
            for (int i = 0; i < lengthData; i++) {
                // ifStartData ends false as soon as one header byte differs, which skips the
                // checksum work entirely.
                ifStartData = rec[i] == header[i];
                if (!ifStartData) {
                    break;
                }
            }
            if (ifStartData) {
                // Collection starts at index 2 whatever the header length, so every byte after the
                // first two, including the command and length bytes, goes into the XOR.
                for (int i = 2; i < lengthRec; i++) {
                    if ((i + 1) < lengthRec) {
                        if (rec[i] == rec[i + 1] && rec[i + 1] == (byte) 0xAA) {
                            //如果遇到两个AA就跳出循环
                            break;
                        }
                    }
                    // 遍历byte[] 存放到list中
                    list.add(rec[i]);
                }
                // Starting from 0 and stopping before the last list entry makes verifyCode the XOR
                // of everything ahead of the checksum byte.
                byte verifyCode = 0;
                for (int i = 0; i < list.size() - 1; i++) {
                    // 校验码做异或计算
                    verifyCode = (byte) (verifyCode ^ list.get(i));
                }

                if (verifyCode == list.get(list.size() - 1)) {
                    // 校验位和list中size-1的下标对应的元素是否相等
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 高级参数回复处理
     *
     * @param callback 返回信息处理
     * @param rec      收取到的byte数组
     */
    public static void parsePrinterAdvancedData(int printerId, int index, byte[] rec, Callback callback) {
        // Scans from index for a fixed 20-byte reply (13 data bytes plus 7): the first three
        // header bytes must match, the XOR of the 15 bytes at offsets 2 to 16 must equal offset
        // 17, and offsets 18 and 19 must be 0xAA. The first frame that passes sets
        // Constant.lastFreeOrBusy to 1 and hands frame offsets 13 to 16 to the status parsers; if
        // none passes, no state changes and no callback runs.
        int lengthRec = rec.length;
        byte[] header = InstructionSetWiFi.getInstance().getPrinterAdvancedParametersSuccessHead();
        boolean flag = false;
        if (lengthRec != 0) {
            for (int i = index; i < lengthRec; i++) {
                int j = 1;
                // i + 20 <= lengthRec keeps the tail read at offset 19 inside rec.
                if (rec[i] == header[0] && (i + 20) <= lengthRec) {
                    for (; j < 3; j++) {
                        if (rec[i + j] != header[j]) {
                            break;
                        }
                        if (j == 2) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        // 15 bytes cover the command, the length and the 13 data bytes, which puts
                        // the checksum at offset 17.
                        int checkLength = 15;
                        byte verifyCode = rec[i + 2];
                        for (int k = 1; k < checkLength; k++) {
                            verifyCode = (byte) (verifyCode ^ rec[i + 2 + k]);
                        }
                        if (verifyCode == rec[i + 2 + checkLength] && rec[i + 2 + checkLength + 1] == (byte) 0xaa && rec[i + 2 + checkLength + 2] == (byte) 0xAA) {
                            if (Constant.lastFreeOrBusy != 1) {
                                Constant.lastFreeOrBusy = 1;
                            }
                            // Offsets 13 to 16 are the last four data bytes; each parser updates
                            // its Constant field and calls back only on change, so repeated
                            // identical replies stay silent.
                            parseClosingState(callback, rec[i + 13], printerId);//闭盖状态
                            parsePowerLevel(callback, rec[i + 14]);//电量
                            parsePaperState(callback, rec[i + 15]);//缺纸状态
                            parseRfidReadState(callback, rec[i + 16]);//rfid读取状态
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 电量解析
     *
     * @param callback 返回信息
     * @param readData 电量数据
     */
    private static void parsePowerLevel(Callback callback, byte readData) {
        // onElectricityChange fires only when the reading differs from the value stored in
        // Constant by the previous call.
        int powerLevel = ByteUtil.byte2int(readData);
        if (Constant.lastPowerLevel != powerLevel) {
            Constant.lastPowerLevel = powerLevel;
            callback.onElectricityChange(Constant.lastPowerLevel);
        }
    }

    /**
     * 闭盖解析
     *
     * @param callback 返回信息
     * @param readData 闭盖数据
     */
    private static void parseClosingState(Callback callback, byte readData, int printerId) {
        // For every printerId except 2 the raw byte is inverted before use: 0 becomes 1 and any
        // non-zero value becomes 0, while printerId 2 passes the raw value through. Example: raw 0
        // on printerId 0 is reported as 1, raw 1 as 0.
        int closingState = ByteUtil.byte2int(readData);
        if (printerId != 2) {
            closingState = closingState == 0 ? 1 : 0;
        }
        if (Constant.lastClosingState != closingState) {
            Constant.lastClosingState = closingState;
            callback.onCoverStatus(Constant.lastClosingState);
        }
    }

    /**
     * 纸张状态解析
     *
     * @param callback 返回信息
     * @param readData 纸张数据
     */
    private static void parsePaperState(Callback callback, byte readData) {
        // The stored value is updated before onPaperStatus runs, so a callback that reads
        // Constant.lastPaperState already sees the new state.
        int paperState = ByteUtil.byte2int(readData);
        if (Constant.lastPaperState != paperState) {
            Constant.lastPaperState = paperState;
            callback.onPaperStatus(Constant.lastPaperState);
        }
    }

    /**
     * rfid读取状态解析
     *
     * @param callback 返回信息
     * @param readData rfid读取状态数据
     */
    private static void parseRfidReadState(Callback callback, byte readData) {
        // The RFID read state is only stored in Constant; unlike the other three status fields it
        // triggers no callback.
        int rfidReadState = ByteUtil.byte2int(readData);
        if (Constant.lastRfidReadState != rfidReadState) {
            Constant.lastRfidReadState = rfidReadState;
        }
    }

    /**
     * 检测打印机是否可以被加入(打印状态)
     *
     * @param rec 数据
     */
    public static int checkPrinterInfo(int printerId, byte[] rec) {
        // The not-supported reply anywhere in rec returns -2 before any frame is examined.
        if (isContainData(rec, InstructionSetWiFi.getInstance().getprinterNotSupported())) {
            //说明当前打印机不支持该指令
            return -2;
        }
        // Looks for an 8-byte frame with exactly one data byte: 57 46, command at i+2, length at
        // i+3, status at i+4, checksum at i+5 and 0xAA at i+6 and i+7. The command byte must match
        // the model expected for printerId, and ids without a case always fail that check.
        for (int i = 0; i < rec.length; i++) {
            // The header compare reads up to i+7, so i+7 must be a valid index.
            if ((i + 7) >= rec.length) {
                break;
            }
            // The first candidate with the right start and tail decides the model check: a
            // mismatch returns -1 at once without looking further, while a checksum mismatch lets
            // the scan go on.
            if ((((char) rec[i]) == (char) 0x57) && (((char) rec[i + 1]) == (char) 0x46) && (rec[i + 6] == (byte) 0xaa) && (rec[i + 7] == (byte) 0xAA)) {
                int result = getCheckData(rec, i);
                boolean flag;
                switch (printerId) {
                    case 0:
                        flag = !(ByteUtil.byte2int(rec[i + 2]) == 65);
                        break;
                    case 1:
                        flag = !(ByteUtil.byte2int(rec[i + 2]) == 66);
                        break;
                    case 2:
                        flag = !(ByteUtil.byte2int(rec[i + 2]) == 67);
                        break;
                    case 5:
                        flag = !(ByteUtil.byte2int(rec[i + 2]) == 70);
                        break;
                    case 6:
                        flag = !(ByteUtil.byte2int(rec[i + 2]) == 71);
                        break;
                    case 7:
                        flag = !(ByteUtil.byte2int(rec[i + 2]) == 72);
                        break;
                    case 9:
                        flag = !(ByteUtil.byte2int(rec[i + 2]) == 74);
                        break;
                    default:
                        flag = true;
                        break;
                }
                if (flag) {
                    //机器型号与返回数据不匹配
                    return -1;
                }
                // getCheckData XORs the command, length and status bytes, and on a match the
                // status byte is returned widened from a signed byte, so values of 0x80 and up
                // come back negative. Example: 57 46 41 01 05 45 AA AA with printerId 0 passes the
                // model check (0x41 is 65) and returns 5, since 41 ^ 01 ^ 05 = 45.
                if (result == rec[i + 5]) {
                    return rec[i + 4];
                }
            }
        }
        return -1;
    }

    /**
     * 转换软件版本
     */
    public static String checkPrinterSoftWareVersion(byte[] versionData) {
        // Two bytes become major plus minor hundredths, printed with exactly two decimals;
        // Locale.ENGLISH fixes the decimal point as '.'. Example: {1, 5} gives 1 + 0.05, shown as
        // "1.05"; any other length returns "-1".
        if (versionData.length != 2) {
            return "-1";
        } else {
            double result = ByteUtil.byte2int(versionData[0]) + (double) (ByteUtil.byte2int(versionData[1]) / 100.0);
            // 格式化
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            return nf.format(result);
        }
    }

    /**
     * 转换sn
     */
    public static String checkPrinterSn(byte[] originData) {
        // Five bytes are required, but only the first four go into the serial string, which is
        // therefore eight uppercase hex digits.
        if (originData.length != 5) {
            return "-1";
        }
        // OR-ing with 0xFFFFFF00 always yields eight hex digits, so substring(6) keeps the last
        // two and a byte below 0x10 keeps its leading zero: 0x0A becomes "ffffff0a", then "0a".
        String s1 = Integer.toHexString(originData[0] & 0xFF | 0xFFFFFF00).substring(6);
        String s2 = Integer.toHexString(originData[1] & 0xFF | 0xFFFFFF00).substring(6);
        String s3 = Integer.toHexString(originData[2] & 0xFF | 0xFFFFFF00).substring(6);
        String s4 = Integer.toHexString(originData[3] & 0xFF | 0xFFFFFF00).substring(6);
        return (s1 + s2 + s3 + s4).toUpperCase();
    }

    /**
     * 校验硬件版本
     *
     * @return 硬件版本
     */
    public static String checkPrinterHardWareVersion(byte[] hardWareVersionData) {
        // Same conversion as the software version: {2, 10} becomes "2.10", and any length other
        // than 2 returns "-1".
        if (hardWareVersionData.length != 2) {
            return "-1";
        } else {
            double result = ByteUtil.byte2int(hardWareVersionData[0]) + (double) (ByteUtil.byte2int(hardWareVersionData[1]) / 100.0);
            // 格式化
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            return nf.format(result);
        }
    }

    /**
     * 获取rfid参数
     *
     * @param rec 返回数据
     * @return HashMap
     */
    public static HashMap<String, Object> checkPrinterRfidParameter(byte[] rec) {
        // Both failure cases, a missing success header or a present illegal-parameter marker, fill
        // the same seven keys as a successful parse, so every returned map carries the same key
        // set.
        HashMap<String, Object> rfidData = new HashMap<>(7);
        if (isContainData(rec, InstructionSetWiFi.getInstance().getQueryRfidSuccessHead())) {
            //说明获取成功
            if (isContainData(rec, InstructionSetWiFi.getInstance().illegalRfidParameter())) {
                setFailData(rfidData);
            } else {
                rfidData = parseContainRfidHeadData(rec);
            }
        } else {
            setFailData(rfidData);
        }

        return rfidData;

    }

    /**
     * Writes the failure values into the given map in place: strings get "" and numbers get -1,
     * and RfidDefaultState -1 is what separates this from getRfidData, which sets it to 0.
     */
    public static void setFailData(HashMap<String, Object> rfidData) {
        rfidData.put("RfidUuid", "");//标签uuid 8字节定长
        rfidData.put("RfidBarCode", "");//条码 变长
        rfidData.put("RfidBatchSerialNumber", "");//批次序列号 变长
        rfidData.put("RfidAllPaperMetres", -1);//总纸长
        rfidData.put("RfidUsedPaperMetres", -1);//已用纸长
        rfidData.put("RfidConsumablesType", -1);//耗材类型
        rfidData.put("RfidDefaultState", -1);//默认状态
    }

    /**
     * 解析包含头的数据
     *
     * @param rec    数据
     * @param header 参数头
     * @return 解析的参数
     */
    public static byte[] parseContainHeadData(byte[] rec, byte[] header) {
        // Returns the data bytes of the first checksummed frame whose start is 0x57 0x46 and whose
        // command byte equals header[2]; header[0] and header[1] are not compared. header.length
        // sets where the checksum begins and where data is copied from, so with a 3-byte header
        // the copy starts at offset 4, right after the length byte.
        int lengthRec = rec.length;
        int lengthData = header.length;
        int dataLength = 0;
        byte[] finalData = null;
        for (int i = 0; i < lengthRec; i++) {
            if (rec[i] == (byte) 0x57) {
                // i + lengthData + 1 <= lengthRec makes the length byte at i + 3 readable when the
                // header has 3 bytes.
                if ((i + lengthData + 1) <= lengthRec && rec[i + 1] == (byte) 0x46 && rec[i + 2] == header[2]) {
                    dataLength = ByteUtil.byte2int(rec[i + 3]);
                    // A zero length byte ends the whole search with null, even if a later frame in
                    // rec would match.
                    if (dataLength == 0) {
                        return null;
                    }
                    finalData = new byte[dataLength];
                    // Example with a 3-byte header and 4 data bytes: totalLength 11 and
                    // checkLength 6, so the XOR runs over offsets 2 to 7, the checksum is at 8,
                    // 0xAA at 9 and 10, and data is copied from offsets 4 to 7.
                    int totalLength = dataLength + 7;
                    if (rec[i] == (byte) 0x57 && (i + totalLength) <= lengthRec) {
                        int checkLength = totalLength - lengthData - 2;
                        byte verifyCode = rec[i + lengthData - 1];

                        for (int k = 1; k < checkLength; k++) {
                            verifyCode = (byte) (verifyCode ^ rec[i + lengthData - 1 + k]);
                        }
                        if (verifyCode == rec[i + lengthData + checkLength - 1] &&
                                rec[i + lengthData + checkLength] == (byte) 0xaa && rec[i + lengthData + checkLength + 1] == (byte) 0xAA) {
                            //校验尾
                            for (int count = 0; count < dataLength; count++) {
                                finalData[count] = rec[i + lengthData + 1 + count];
                            }
                            return finalData;
                        }
                    }
                }
            }
        }
        // When no frame passes the checksum, this returns null.
        return null;
    }

    /**
     * 校验rfid读取成功指令
     *
     * @param rec 读取的数据
     * @return HashMap
     */
    private static HashMap<String, Object> parseContainRfidHeadData(byte[] rec) {
        // Finds the RFID reply frame with command 0x1B using offsets fixed for a 3-byte header,
        // and on a checksum pass hands everything from the frame start to the end of rec to
        // getRfidData, which reads its fields by offsets from that start.
        HashMap<String, Object> rfidData = new HashMap<>(7);
        int lengthRec = rec.length;
        int dataLength = 0;

        //先查询头部
        for (int i = 0; i < lengthRec; i++) {
            if (rec[i] == (byte) 0x57) {
                if ((i + 3) + 1 <= lengthRec && rec[i + 1] == (byte) 0x46 && rec[i + 2] == (byte) 0x1b) {
                    // Once set, dataLength carries over to later positions, so any later 0x57 byte
                    // is also tried as a frame start with that length.
                    dataLength = ByteUtil.byte2int(rec[i + 3]);
                }
            }

            // This runs on every loop pass. Until an RFID frame start is found, dataLength is
            // still 0 and scanning moves on to the next byte.
            if (dataLength == 0) {
                continue;
            }

            int totalLength = dataLength + 7;
            if (rec[i] == (byte) 0x57 && (i + totalLength) <= lengthRec) {
                // checkLength is the data length plus 2, covering command, length and data; with
                // 10 data bytes the XOR runs over offsets 2 to 13, the checksum is at 14 and the
                // tail at 15 and 16.
                int checkLength = totalLength - 3 - 2;
                byte verifyCode = rec[i + 3 - 1];
                for (int k = 1; k < checkLength; k++) {
                    verifyCode = (byte) (verifyCode ^ rec[i + 3 - 1 + k]);
                }

                if (verifyCode == rec[i + 3 + checkLength - 1] &&
                        rec[i + 3 + checkLength] == (byte) 0xaa && rec[i + 3 + checkLength + 1] == (byte) 0xAA) {
                    //包含尾部
                    rfidData = getRfidData(Arrays.copyOfRange(rec, i, lengthRec));
                    return rfidData;
                }
            }
        }


        // Reached when no 0x1B frame passes, so the caller still receives the seven failure keys.
        setFailData(rfidData);
        return rfidData;
    }

    private static HashMap<String, Object> getRfidData(byte[] rec) {
        // Reads the RFID payload by offsets from the frame start: 8 UUID bytes at 4 to 11, a
        // barcode length byte at 12 followed by the barcode, a batch number length byte followed
        // by the batch number, then a 2-byte total length, a 2-byte used length and one consumable
        // type byte, each 2-byte value high byte first.
        HashMap<String, Object> rfidData = new HashMap<>(7);
        byte[] uuid = new byte[8];

        int index = 0;
        for (int i = 4; i < 12; i++) {
            uuid[index] = rec[i];
            index += 1;
        }
        rfidData.put("RfidUuid", ByteUtil.toHex(uuid));//标签uuid 8字节定长

        //条码
        int barCodeLength = ByteUtil.byte2int(rec[12]);
        // Example: barcode length 3 puts the barcode at offsets 13 to 15 and the batch length byte
        // at 16, which is barCodeLastIndex.
        int barCodeLastIndex = 12 + barCodeLength + 1;
        byte[] barCodeByte = new byte[barCodeLength];
        index = 0;
        for (int i = 12 + 1; i < barCodeLastIndex; i++) {
            barCodeByte[index] = rec[i];
            index += 1;
        }
        // new String(byte[]) decodes with the platform default charset.
        rfidData.put("RfidBarCode", new String(barCodeByte));//条码 变长


        int batchSerialNumber = ByteUtil.byte2int(rec[barCodeLastIndex]);
        // Continuing the example: batch length 2 puts the batch at 17 and 18, so secondLastIndex
        // is 19, the total length sits at 19 and 20, the used length at 21 and 22, and the type at
        // 23.
        int secondLastIndex = batchSerialNumber + barCodeLastIndex + 1;
        byte[] batchSerialNumberByte = new byte[batchSerialNumber];
        index = 0;
        for (int i = barCodeLastIndex + 1; i < secondLastIndex; i++) {
            batchSerialNumberByte[index] = rec[i];
            index += 1;
        }
        rfidData.put("RfidBatchSerialNumber", new String(batchSerialNumberByte));//批次序列号 变长

        int allPaperHeight = ByteUtil.byte2int(rec[secondLastIndex]);
        int allPaperLow = ByteUtil.byte2int(rec[secondLastIndex + 1]);
        // High byte times 256 plus low byte: 0x01 then 0x2C gives 300.
        rfidData.put("RfidAllPaperMetres", allPaperHeight * 256 + allPaperLow);//总纸长


        int usedPaperHeight = ByteUtil.byte2int(rec[secondLastIndex + 2]);
        int usedPaperLow = ByteUtil.byte2int(rec[secondLastIndex + 3]);
        rfidData.put("RfidUsedPaperMetres", usedPaperHeight * 256 + usedPaperLow);//已用纸长

        int consumablesType = ByteUtil.byte2int(rec[secondLastIndex + 4]);
        rfidData.put("RfidConsumablesType", consumablesType);//耗材类型

        // 0 in RfidDefaultState is the success marker, against -1 from setFailData.
        rfidData.put("RfidDefaultState", 0);//默认状态
        return rfidData;
    }

    /**
     * 超时重发机制
     *
     * @param outputStream     输出流
     * @param inputStream      数据输入流
     * @param printCallback    返回信息
     * @param isPageEnd        是否是页结束状态
     * @param currentPrintMode 当前打印模式
     * @return boolean
     */
    public static boolean checkResponseData(int currentPrintMode, int isPageEnd, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback, boolean isLockPrintWay) {
        // Both exchanges share one result rule: 0 from the sender returns true, -1 is treated as a
        // failed exchange, and any other value returns false with no callback. isLockPrintWay
        // suppresses the onAbnormalResponse(16) call in both branches.
        int pageDataResponseResult;
        if (isPageEnd == END_PAGE_PRINT) {
            //仅仅页结束状态
            LogFileUtils.e(TAG, "SDK-功能测试-进入到页结束状态");
            pageDataResponseResult = DataSendWiFi.printPageEndInstructionSend(outputStream, inputStream, printCallback);
            LogFileUtils.e(TAG, "SDK-功能测试-进入到页结束状态-页结束返回参数：" + pageDataResponseResult);
            // On the page-end path the heartbeat flag is set true whether or not the print is
            // locked; only the callback depends on isLockPrintWay.
            if (pageDataResponseResult == -1) {
                if (isLockPrintWay) {//是否是锁定暂停任务 true锁定暂停任务，不回调
                    HeartBeatConstant.getInstance().setBeat(true);
                } else {
                    HeartBeatConstant.getInstance().setBeat(true);
                    printCallback.onAbnormalResponse(16);
                }
                return false;
            }
            return pageDataResponseResult == 0;
        }

        //快响页循环，总结束状态
        pageDataResponseResult = DataSendWiFi.printEndInstructionSend(currentPrintMode, outputStream, inputStream, printCallback);
        LogFileUtils.e(TAG, "SDK-功能测试-进入到总结束状态-页结束返回参数：" + pageDataResponseResult);
        // The final-end path never touches the heartbeat flag; it only reports 16 when the print
        // is not locked.
        if (pageDataResponseResult == -1) {//总结束只需要本地暂停任务，不上报异常
            if (isLockPrintWay) {
                return false;
            } else {
                printCallback.onAbnormalResponse(16);
                return false;
            }
        }
        return pageDataResponseResult == 0;
    }

    /**
     * 结束下发判断
     *
     * @param outputStream   输出流
     * @param inputStream    数据输入流
     * @param printCallback  返回信息
     * @param printerId      打印机类型
     * @param isLockPrintWay 是否是锁定暂停任务
     */
    public static boolean printCheckData200(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback, int printerId, boolean isLockPrintWay) {
        // Waits for the printer's reply after a block of print data and keeps querying until a
        // reply contains cleanCacheData (mode 0), the only way to get true. isBusy (mode 1) is the
        // pattern that adds a 100 ms pause, and allCorrect (mode 2) is the query written on every
        // resend. An exception reported by DataProcessWifi, exhausted retries or a thrown
        // exception all end with false.
        try {
            //IDS——200行计算
            byte[] rec = new byte[20];
            boolean isRec = false;
            int time = 0;
            int repeatCounts = 0;
            byte[] cleanCacheData = DataGeneratorWifi.generateCheckData200(printerId, 0);
            byte[] allCorrect = DataGeneratorWifi.generateCheckData200(printerId, 2);
            byte[] isBusy = DataGeneratorWifi.generateCheckData200(printerId, 1);

            // First wait: up to TIME_OUT polls of 10 ms for any byte; which path follows depends
            // only on whether something arrived in that time.
            do {
                if (inputStream.available() > 0) {
                    isRec = true;
                    break;
                }
                Thread.sleep(10);
                time++;
            } while (time < TIME_OUT);

            //如果有接收到数据且有200行字段
            if (isRec) {
                //唯一接收
                repeatCounts = 0;
                //第一次接收数据
                inputStream.read(rec);
                LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-第一次接受数据：" + ByteUtil.toHexLog(rec));
                //同样唯一拒绝
                if (isLockPrintWay) {//绑定打印
                    // Locked prints use exceptionHanding, which takes no callback, and other
                    // prints use exceptionHandingWithCallback; in both cases a true result returns
                    // false at once, before any pattern check.
                    boolean isExceptionHandling = DataProcessWifi.exceptionHanding(rec);
                    LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-第一次接受数是否据异常:" + isExceptionHandling);
                    if (isExceptionHandling)
                        return false;
                } else {
                    boolean isExceptionHandling = DataProcessWifi.exceptionHandingWithCallback(rec, printCallback);
                    LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-第一次接受数是否据异常:" + isExceptionHandling);
                    if (isExceptionHandling)
                        return false;
                }
                boolean correctResult = isContainData(rec, cleanCacheData);
                LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-第一次接受数据是否校验通过：" + correctResult);
                //正确
                if (correctResult) {
                    //返回不需要继续校验
                    return true;
                } else {//都不是，解析异常
                    // A busy first reply waits 100 ms and then resends allCorrect, counting each
                    // send whether or not a reply arrived; a reply that is busy again adds another
                    // 100 ms pause before the next send.
                    if (isContainData(rec, isBusy)) {
                        Thread.sleep(100);
                        do {
                            // The break fires when repeatCounts reaches 50, after sends 0 to 49,
                            // so exactly 50 queries are written on this path.
                            if (repeatCounts == 50) {
                                break;
                            }

                            rec = new byte[20];
                            outputStream.write(allCorrect);
                            LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验拒绝第" + repeatCounts + "次重发：" + ByteUtil.toHexLog(allCorrect) + "是否取消任务：" + isLockPrintWay);

                            boolean isDataRec = false;
                            time = 0;
                            do {
                                //有数据
                                if (inputStream.available() > 0) {
                                    isDataRec = true;
                                    break;
                                }
                                Thread.sleep(10);
                                time++;
                            } while (time < TIME_OUT);

                            if (isDataRec) {
                                inputStream.read(rec);
                                LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验拒绝第" + repeatCounts + "收到数据：" + ByteUtil.toHexLog(rec));
                                if (isLockPrintWay) {//绑定打印
                                    boolean isExceptionHandling = DataProcessWifi.exceptionHanding(rec);
                                    LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验拒绝第" + repeatCounts + "收到数据-是否异常；" + isExceptionHandling);
                                    if (isExceptionHandling)
                                        return false;
                                } else {

                                    boolean isExceptionHandling = DataProcessWifi.exceptionHandingWithCallback(rec, printCallback);
                                    LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验拒绝第" + repeatCounts + "收到数据-是否异常；" + isExceptionHandling);
                                    if (isExceptionHandling)
                                        return false;
                                }
                                //校验
                                boolean correctResult1 = isContainData(rec, cleanCacheData);
                                LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验拒绝第" + repeatCounts + "收到数据-校验结果；" + correctResult1);
                                //正确退出
                                if (correctResult1) {
                                    return true;
                                } else if (isContainData(rec, isBusy)) {
                                    Thread.sleep(100);
                                }
                            } else {
                                LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验拒绝第" + repeatCounts + "次收到数据进行下次循环");
                            }
                            repeatCounts++;
                        } while (true);
                        // Reached only after all 50 busy-path queries fail; non-locked prints then
                        // set the heartbeat flag and report 16, and both cases go on to return
                        // false.
                        LogFileUtils.e(TAG, "SDK-功能测试-数据重发完成未能校验通过+是否取消任务：" + isLockPrintWay);
                        if (!isLockPrintWay) {
                            LogFileUtils.e(TAG, "200行拒绝-开启回调");
                            HeartBeatConstant.getInstance().setBeat(true);
                            printCallback.onAbnormalResponse(16);
                        }
                    } else {
                        //非拒绝，重发询问
                        do {
                            // Any other first reply is retried at most REPEAT_REQUEST_COUNTS (10)
                            // times, with the same exception, success and busy checks as the busy
                            // path.
                            rec = new byte[20];
                            outputStream.write(allCorrect);
                            LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-非拒绝第" + repeatCounts + "次重发：" + ByteUtil.toHexLog(allCorrect));

                            boolean isDataRec = false;
                            time = 0;
                            do {
                                //有数据
                                if (inputStream.available() > 0) {
                                    isDataRec = true;
                                    break;
                                }
                                Thread.sleep(10);
                                time++;
                            } while (time < TIME_OUT);

                            if (isDataRec) {
                                inputStream.read(rec);
                                LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-非拒绝第" + repeatCounts + "次收到数据：" + ByteUtil.toHexLog(rec) + "是否退出打印；" + isLockPrintWay);
                                boolean isExceptionHandling;
                                if (isLockPrintWay) {//绑定打印
                                    isExceptionHandling = DataProcessWifi.exceptionHanding(rec);
                                } else {
                                    isExceptionHandling = DataProcessWifi.exceptionHandingWithCallback(rec, printCallback);
                                }
                                LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-非拒绝第" + repeatCounts + "次收到数据-是否异常" + isExceptionHandling);
                                if (isExceptionHandling)
                                    return false;
                                boolean correctResult1 = isContainData(rec, cleanCacheData);
                                LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-非拒绝第" + repeatCounts + "次收到数据-校验结果；" + correctResult1);
                                //正确退出
                                if (correctResult1) {
                                    return true;
                                } else if (isContainData(rec, isBusy)) {
                                    Thread.sleep(100);
                                }
                            } else {
                                LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-非拒绝-进行下次询问");
                            }
                            repeatCounts++;
                        } while (repeatCounts < REPEAT_REQUEST_COUNTS);
                        if (!isLockPrintWay) {
                            LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-非拒绝-超时-开启回调");
                            HeartBeatConstant.getInstance().setBeat(true);
                            printCallback.onAbnormalResponse(16);
                        }
                    }
                }
                // Both retry paths of the first-reply branch end here with false, whether or not a
                // callback was made.
                return false;
            } else {
                //未接受到数据
                do {
                    // No reply within the first wait: the query is written up to 50 times, each
                    // followed by a TIME_OUT wait, so this path can block for roughly 25 seconds
                    // plus any 100 ms busy pauses.
                    rec = new byte[20];
                    outputStream.write(allCorrect);
                    LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-超时第" + repeatCounts + "次重发：" + ByteUtil.toHexLog(allCorrect));
                    boolean isDataRec = false;
                    time = 0;

                    do {
                        //有数据
                        if (inputStream.available() > 0) {
                            isDataRec = true;
                            break;
                        }
                        Thread.sleep(10);
                        time++;
                    } while (time < TIME_OUT);

                    if (isDataRec) {
                        inputStream.read(rec);
                        LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-超时第" + repeatCounts + "收到数据：" + ByteUtil.toHexLog(rec));

                        boolean isExceptionHandling;
                        if (isLockPrintWay) {//绑定打印
                            isExceptionHandling = DataProcessWifi.exceptionHanding(rec);
                        } else {
                            isExceptionHandling = DataProcessWifi.exceptionHandingWithCallback(rec, printCallback);
                        }
                        LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-超时第" + repeatCounts + "收到数据-异常退出；" + isExceptionHandling);
                        if (isExceptionHandling)
                            return false;
                        boolean correctResult1 = isContainData(rec, cleanCacheData);
                        LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-超时第" + repeatCounts + "收到数据-校验结果；" + correctResult1);
                        //正确退出
                        if (correctResult1) {
                            return true;
                        } else if (isContainData(rec, isBusy)) {
                            Thread.sleep(100);
                        }
                    } else {
                        LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-超时第" + repeatCounts + "次超时进行下次询问");
                    }
                    repeatCounts++;
                } while (repeatCounts < 50);
                if (!isLockPrintWay) {
                    LogFileUtils.e(TAG, "SDk-功能测试发送完包数据-检查200行校验-未接收到数据—超时重发-询问失败调用回调");
                    HeartBeatConstant.getInstance().setBeat(true);
                    printCallback.onAbnormalResponse(16);
                } else {
                    // Locked prints return false here without a callback; the non-locked branch
                    // reaches the same false at the end of the method.
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception, including an IOException from the streams or an InterruptedException
            // from a sleep, reports 19 instead of 16 for non-locked prints; locked prints get no
            // callback.
            if (!isLockPrintWay) {
                HeartBeatConstant.getInstance().setBeat(true);
                printCallback.onAbnormalResponse(19);
            }
        }

        return false;
    }

    /**
     * 获取打印记录
     *
     * @param rec      存放数据
     * @param callback 返回信息
     * @return 打印记录集合
     */
    public static ArrayList<PrintingHistoryData> printingHistoryData(byte[] rec, Callback callback) {
        // Scans rec for two frame types: 0x62 frames carry print records and are decoded by
        // getAnalyticalData, while the first well-formed 0x63 frame carries the expected record
        // count in its first data byte and stops the scan. Record frames placed after that 0x63
        // frame are therefore never decoded.
        int pageSum = 0;
        int dataLength = 0;

        ArrayList<PrintingHistoryData> printingHistoryDataArrayList = new ArrayList<PrintingHistoryData>();
        byte[] receiveData;

        int maxLength = rec.length;
        for (int i = 0; i < maxLength; i++) {
            // (i + 3) < maxLength keeps the length byte readable; positions nearer the end are
            // skipped.
            if ((i + 3) < maxLength) {
                if (rec[i] == (byte) 0x57 && rec[i + 1] == (byte) 0x46 && rec[i + 2] == (byte) 0x62) {//打印内容包
                    dataLength = ByteUtil.byte2int(rec[i + 3]);
                    //总包长=7（帧头，数据长度，校验，数据包尾）+dataLength
                    dataLength = 7 + dataLength;
                    // Frames that would pass the end of the buffer are skipped, and scanning
                    // moves on by one byte. A frame that ends exactly at the buffer end is kept.
                    if (i + dataLength > maxLength) {
                        continue;
                    }
                    receiveData = new byte[dataLength];
                    System.arraycopy(rec, i, receiveData, 0, dataLength);
                    getAnalyticalData(callback, printingHistoryDataArrayList, receiveData);
                } else if (rec[i] == (byte) 0x57 && rec[i + 1] == (byte) 0x46 && rec[i + 2] == (byte) 0x63) {//打印列表
                    dataLength = ByteUtil.byte2int(rec[i + 3]);
                    //总包长=7（帧头，数据长度，校验，数据包尾）+dataLength
                    dataLength = 7 + dataLength;
                    if (i + dataLength > maxLength) {
                        continue;
                    }
                    receiveData = new byte[dataLength];
                    System.arraycopy(rec, i, receiveData, 0, dataLength);
                    // The tail check is required before pageSum is read; a 0x63 frame with a bad
                    // tail is stepped over by the jump below and the scan continues.
                    if (receiveData[0] == (byte) 0x57 && receiveData[1] == (byte) 0x46 && receiveData[2] == (byte) 0x63
                            && (receiveData[receiveData.length - 1] == (byte) 0xaa) && (receiveData[receiveData.length - 2] == (byte) 0xaa)) {
                        //打印记录总数
                        pageSum = ByteUtil.byte2int(receiveData[4]);
                        break;
                    }
                } else {
                    continue;
                }
                // After a handled frame, i moves to its last byte so the loop's i++ resumes right
                // after it; a 0x62 frame with 2 data bytes at i=0 is 9 bytes long, so scanning
                // resumes at 9.
                i = i + dataLength - 1;
            }
        }
        // A gap of 0 to 2 between pageSum and the decoded records counts as complete. Example:
        // pageSum 10 with 9 records returns the 9 records, while 6 records, or more records than
        // pageSum, gets a sentinel record with -1 fields appended. With neither frame type present
        // both counts are 0 and an empty list comes back.
        int resetNumber = pageSum - printingHistoryDataArrayList.size();
        if (resetNumber < 3 && resetNumber >= 0) {
            return printingHistoryDataArrayList;
        }
        PrintingHistoryData printingHistoryData = new PrintingHistoryData();
        printingHistoryData.setAlreadyUsedNumberl(-1);
        printingHistoryData.setLimitNumber(-1);
        printingHistoryData.setUuId("-1");
        printingHistoryDataArrayList.add(printingHistoryData);
        return printingHistoryDataArrayList;
    }

    /**
     * 获取rfid读取成功次数
     *
     * @param rec 数据
     * @return HashMap<String, Object>
     */
    public static HashMap<String, Object> getPrinterRfidSuccessTimes(byte[] rec) {
        // A null result from parseContainHeadData and a payload of any length other than exactly 4
        // bytes both give -1 for all three keys.
        int totalSuccess;
        int totalReceive;
        HashMap<String, Object> rfidSuccessTimes = new HashMap<>(3);
        byte[] successTimesData = parseContainHeadData(rec, InstructionSetWiFi.getInstance().getPrinterRfidSuccessTimesHeader());
        if (successTimesData == null) {
            rfidSuccessTimes.put("RfidDefaultState", -1);//默认状态
            rfidSuccessTimes.put("RfidReadTotalNumber", -1);//rfid读取总次数
            rfidSuccessTimes.put("RfidReadSuccessNumber", -1);//rfid读取成功次数
            return rfidSuccessTimes;
        }
        if (successTimesData.length != 4) {
            rfidSuccessTimes.put("RfidDefaultState", -1);//默认状态
            rfidSuccessTimes.put("RfidReadTotalNumber", -1);//rfid读取总次数
            rfidSuccessTimes.put("RfidReadSuccessNumber", -1);//rfid读取成功次数
            return rfidSuccessTimes;
        }
        rfidSuccessTimes.put("RfidDefaultState", 0);//默认状态

        // The payload holds two 16-bit counters, high byte first: bytes 0 and 1 go to
        // RfidReadTotalNumber and bytes 2 and 3 to RfidReadSuccessNumber, so 00 64 00 5A gives 100
        // and 90.
        totalSuccess = ByteUtil.byte2int(successTimesData[0]) * 256 + ByteUtil.byte2int(successTimesData[1]);
        rfidSuccessTimes.put("RfidReadTotalNumber", totalSuccess);//rfid读取总次数

        totalReceive = ByteUtil.byte2int(successTimesData[2]) * 256 + ByteUtil.byte2int(successTimesData[3]);
        rfidSuccessTimes.put("RfidReadSuccessNumber", totalReceive);//rfid读取成功次数
        return rfidSuccessTimes;
    }

    /**
     * 获取打印记录深度解析方法
     *
     * @param receiveData 返回的信息
     * @param callback    返回信息
     */
    private static void getAnalyticalData(Callback callback, ArrayList<PrintingHistoryData> printingHistoryDataArrayList, byte[] receiveData) {
        // Decodes one 0x62 frame into 12-byte records and adds them to the caller's list only if
        // the frame checksum holds, so a corrupted frame adds no records at all. The checksum
        // starts as 0x62 XOR the length byte and takes in every data byte from offset 4 up to, but
        // not including, the checksum at sumLength - 3.
        int sumFormatMark;
        int uuIdIndex = 0;
        int limitIndex = 8;
        int alreadyUsedNumberIndex = 10;
        int sumLength = receiveData.length;
        if ((sumLength > 3) && (receiveData[0] == 0x57) && (receiveData[1] == 0x46) && (receiveData[2] == (byte) 0x62)) {
            sumFormatMark = 0x62 ^ receiveData[3];
            byte[] record = new byte[12];
            int recordIndex = 0;
            ArrayList<PrintingHistoryData> printingHistoryDataArrayLists = new ArrayList<>();
            // Example: 24 data bytes make a 31-byte frame; i runs from 4 to 27, producing two
            // records, and the checksum is read from offset 28.
            for (int i = 4; i < sumLength - 3; i++) {
                sumFormatMark = sumFormatMark ^ receiveData[i];
                record[recordIndex] = receiveData[i];
                //每12位解析一次
                if (recordIndex == 11) {
                    // Each record is 8 UUID bytes rendered as hex, then a 2-byte limit and a
                    // 2-byte used count, both high byte first; bytes left over after the last full
                    // 12 still enter the checksum but make no record.
                    PrintingHistoryData printingHistoryData = new PrintingHistoryData();
                    byte[] writeMarkBytes = new byte[8];
                    System.arraycopy(record, uuIdIndex, writeMarkBytes, 0, 8);
                    printingHistoryData.setUuId(ByteUtil.toHex(writeMarkBytes));
                    printingHistoryData.setLimitNumber(ByteUtil.byte2int(record[limitIndex]) * 256 + ByteUtil.byte2int(record[limitIndex + 1]));
                    printingHistoryData.setAlreadyUsedNumberl(ByteUtil.byte2int(record[alreadyUsedNumberIndex]) * 256 + ByteUtil.byte2int(record[alreadyUsedNumberIndex + 1]));
                    printingHistoryDataArrayLists.add(printingHistoryData);
                    //清空索引
                    recordIndex = 0;
                } else {
                    //没到12个长度下标递增
                    recordIndex++;
                }
            }
            //校验通过才添加
            if (sumFormatMark == receiveData[sumLength - 3]) {
                printingHistoryDataArrayList.addAll(printingHistoryDataArrayLists);
            }
        } else {
            //如果不是打印记录包，当做电量包解析
            DataProcessWifi.electricityChangeProcess(receiveData, callback);
        }
    }

    /**
     * 解析校验码
     *
     * @param rec   数据
     * @param index 下标
     * @return int
     */
    public static int getCheckData(byte[] rec, int index) {
        // XORs the command byte at index + 2, the length byte and the data bytes the length byte
        // counts, giving the value the frame's checksum byte should hold. It returns -1 when the
        // length leaves no room for checksum and tail, that is when dataLength is at least
        // rec.length - 3 - index. Example: 57 46 41 01 05 at index 0 of an 8-byte buffer gives 41
        // ^ 01 ^ 05 = 0x45.
        byte result = rec[index + 2];
        result = (byte) (result ^ rec[index + 3]);
        int maxLength = rec.length - 3;
        int dataLength = rec[index + 3];
        if (dataLength >= (maxLength - index)) {
            return -1;
        }
        for (int i = 1; i <= dataLength; i++) {
            result = (byte) (result ^ rec[index + 3 + i]);
        }
        // The byte result is widened to int, so a checksum of 0x80 or more comes back negative;
        // checkPrinterInfo compares it with another signed byte, so the two still agree.
        return result;
    }

    /**
     * 校验打印机MAC地址，如果校验通过把mac地址解析出来返回字符串
     *
     * @param rec 数据
     * @return 返回字符串
     */
    public static String checkPrinterMacAddress(byte[] rec) {
        String result;
        int length = rec.length;

        // Only a 6-byte input is formatted. Each byte becomes hex, with a colon between bytes.
        if (length == 6) {
            StringBuffer macAddress = new StringBuffer();
            for (int i = 0; i < length; i++) {
                macAddress.append(ByteUtil.toHex(rec[i]));
                // Stopping at the sixth byte leaves no trailing colon.
                if (i == 5) {
                    break;
                } else {
                    macAddress.append(":");
                }
            }
            result = macAddress.toString();
        } else {
            // Any other length, including an empty array, returns "-1".
            result = "-1";
        }
        return result;
    }

}
