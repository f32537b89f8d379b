/*
 * Builds the byte frames exchanged with the printer. Each frame starts with 0x55 0x55, then a
 * command byte, a payload length byte and the payload, then a check and 0xAA 0xAA. Control frames
 * and BBC data frames use a one-byte XOR of the command, length and payload bytes. CRC frames
 * instead append four big-endian bytes of a CRC32 over everything after the head, made by turning
 * the CRC value into an eight-digit hex string and splitting it. Page data goes out in 200-byte
 * slices whose packet number is read from the caller's header bytes 3 and 4. All methods are
 * static and keep no state, so call order does not matter.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * 执行指令生成器
 */
public class DataGenerator {

    /**
     * 生成异常响应命令
     *
     * 0 --- 数据长度不对响应；
     * 1 --- 校验和错误响应；
     * 2 --- 数据格式错误响应；
     * 3 --- 执行超时响应；
     * 4 --- 数据部分乱码响应；
     * 5 --- 传片ID格式错误响应；
     * 6 --- 传送CRC码校验和错误响应；
     * 7 --- 加密错误响应；
     * 8 --- 密码错误响应；
     *
     * @param signal 异常类型，取值见上
     * @return 响应命令
     */
    public static byte[] generateAbnormalResponse(int signal) {
        // Eight-byte frame: two 0x55 head bytes, command 0xDB, payload length 1, one code byte, an
        // XOR check and two 0xAA tail bytes.
        byte[] data = new byte[8];
        data[0] = (byte) 0x55;
        data[1] = (byte) 0x55;
        data[2] = (byte) 0xDB;
        data[3] = (byte) 0x01;
        // Signals 0 to 7 map to codes 1 to 8 and signal 8 maps to 0x0A; any other signal hits
        // default and leaves the code byte at 0.
        switch (signal) {
            case 0:
                data[4] = (byte) 0x01;
                break;
            case 1:
                data[4] = (byte) 0x02;
                break;
            case 2:
                data[4] = (byte) 0x03;
                break;
            case 3:
                data[4] = (byte) 0x04;
                break;
            case 4:
                data[4] = (byte) 0x05;
                break;
            case 5:
                data[4] = (byte) 0x06;
                break;
            case 6:
                data[4] = (byte) 0x07;
                break;
            case 7:
                data[4] = (byte) 0x08;
                break;
            case 8:
                data[4] = (byte) 0x0A;
                break;
            default:
                break;
        }
        // The check is the XOR of command, length and code; for signal 1 the code is 0x02 and the
        // check is 0xDB ^ 0x01 ^ 0x02 = 0xD8.
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);
        data[6] = (byte) 0xAA;
        data[7] = (byte) 0xAA;
        return data;
    }

    /**
     * 发送数量
     */
    static byte[] generateSendPrintQuantity(int printerQuality) {
        byte[] data = new byte[9];
        data[0] = (byte) 0x55;
        data[1] = (byte) 0x55;
        data[2] = (byte) 0x15;
        data[3] = (byte) 0x02;

        // The count is split big-endian into high and low bytes: 300 gives 0x01 and 0x2C, and the
        // check becomes 0x15 ^ 0x02 ^ 0x01 ^ 0x2C = 0x3A. Counts above 65535 lose their upper bits
        // in the byte cast.
        byte vi = (byte) (printerQuality / 256);
        byte vi2 = (byte) (printerQuality % 256);
        data[4] = vi;
        data[5] = vi2;
        //校验
        data[6] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5]);
        data[7] = (byte) 0xAA;
        data[8] = (byte) 0xAA;
        return data;
    }

    /**
     * 获取打印机参数，type 取值 0x01 ~ 0x0E
     */
    static byte[] generateGetPrinterInfoType(int type) {
        byte[] data = new byte[8];
        data[0] = (byte) 0x55;
        data[1] = (byte) 0x55;
        data[2] = (byte) 0x40;
        data[3] = (byte) 0x01;
        // Types 0x01 to 0x0E are copied unchanged into the payload; any other type leaves it at 0,
        // which still gets a check and tail.
        switch (type) {
            case 0x01:
                data[4] = (byte) 0x01;
                break;
            case 0x02:
                data[4] = (byte) 0x02;
                break;
            case 0x03:
                data[4] = (byte) 0x03;
                break;
            case 0x04:
                data[4] = (byte) 0x04;
                break;
            case 0x05:
                data[4] = (byte) 0x05;
                break;
            case 0x06:
                data[4] = (byte) 0x06;
                break;
            case 0x07:
                data[4] = (byte) 0x07;
                break;
            case 0x08:
                data[4] = (byte) 0x08;
                break;
            case 0x09:
                data[4] = (byte) 0x09;
                break;
            case 0x0A:
                data[4] = (byte) 0x0A;
                break;
            case 0x0B:
                data[4] = (byte) 0x0B;
                break;
            case 0x0C:
                data[4] = (byte) 0x0C;
                break;
            case 0x0D:
                data[4] = (byte) 0x0D;
                break;
            case 0x0E:
                data[4] = (byte) 0x0E;
                break;
            default:
                break;
        }
        //计算校验和
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);
        data[6] = (byte) 0xAA;
        data[7] = (byte) 0xAA;
        return data;
    }

    // *********************数据传输校验***********************
    // *** 发送BBC组验校验码 200***
    static byte[] generateCheckData200(int nCurrentPacketIndex, int printerQuality) {

        byte[] data = new byte[10];
        data[0] = (byte) 0x55;
        data[1] = (byte) 0x55;
        // Quality 2 selects command 0x86 and every other value selects 0xD3; both carry three
        // payload bytes.
        if (printerQuality == 2) {
            data[2] = (byte) 0x86;
            data[3] = (byte) 0x03;
        } else {
            data[2] = (byte) 0xD3;
            data[3] = (byte) 0x03;
        }
        // This is the offset of the last byte in the first nCurrentPacketIndex groups of 200, sent
        // big-endian: index 3 gives 599, which is 0x02 then 0x57.
        int vi1 = nCurrentPacketIndex * 200 - 1;
        byte vi = (byte) (vi1 / 256);
        byte vi2 = (byte) (vi1 % 256);

        data[4] = vi;
        data[5] = vi2;
        //0x00 - 随机图 0x01 - 下载图
        if (printerQuality == 1) {
            data[6] = (byte) 0x00;
        } else {
            data[6] = (byte) 0x01;
        }

        //计算校验和
        data[7] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5] ^ data[6]);
        data[8] = (byte) 0xAA;
        data[9] = (byte) 0xAA;

        return data;
    }


    /**
     * 升级固件指令
     *
     * @param version 版本号(v1.0.0格式为:"1.0")
     */
    public static byte[] generateUpdateFirmwareInstruction(String version) {
        byte data[] = new byte[9];
        data[0] = (byte) 0x55;
        data[1] = (byte) 0x55;
        data[2] = (byte) 0xF5;
        data[3] = (byte) 0x02;
        // Expects a major and a minor number separated by a dot, each parsed as a decimal int and
        // cast to one byte: "2.13" gives 0x02 and 0x0D with check 0xF8. A string with no dot
        // throws ArrayIndexOutOfBoundsException. A non-numeric part, such as a leading "v" or a
        // null version turned into "null", throws NumberFormatException.
        String[] versionSplit = String.valueOf(version).split("\\.");
        int intVersion = Integer.parseInt(versionSplit[0]);
        int intSubVersion = Integer.parseInt(versionSplit[1]);

        data[4] = (byte) intVersion;
        data[5] = (byte) intSubVersion;
        //计算校验和
        data[6] = (byte) (data[2] ^ data[3] ^ data[4] ^ data[5]);
        data[7] = (byte) 0xAA;
        data[8] = (byte) 0xAA;

        return data;
    }


    /**
     * 请求升级固件响应命令
     *
     * @param result 0 - 同意，其他 - 不同意
     */
    public static byte[] generateUpdateFirmwareInstructionCheck(int result) {
        byte data[] = new byte[8];
        data[0] = (byte) 0x55;
        data[1] = (byte) 0x55;
        data[2] = (byte) 0xF6;
        data[3] = (byte) 0x01;

        // The payload is the reverse of the argument: result 0 sends 0x01 and any other result
        // sends 0x00.
        if (result == 0) {
            data[4] = (byte) 0x01;
        } else {
            data[4] = (byte) 0x00;
        }
        //计算校验和
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);
        data[6] = (byte) 0xAA;
        data[7] = (byte) 0xAA;
        return data;
    }

    /**
     * 生成发送数据命令（BBC校验码）
     *
     * @param bArrayHeader      指令头
     * @param printerQuality    0 - 数据包，其他 - 结束包
     * @param bytePacket        完整一页打印数据
     * @param nPacketTotalCount 完整一页打印数据的长度
     */
    public static List<Byte> generateSendInstructionWithBbc(byte[] bArrayHeader, int printerQuality, byte[] bytePacket, int nPacketTotalCount) {
        //每包数据长度
        int nGap = 0;
        //包号(命令束为0)
        int nPacketIndex = 0;
        //长度
        int nPacketLength = 0;
        //校验和
        int nPacketSum = 0;
        // Builds one slice of a page as a list. bytePacket must hold at least nPacketTotalCount
        // bytes, and bArrayHeader at least five bytes.
        List<Byte> byteNewArray = new ArrayList<>();
        byteNewArray.add((byte) 0x55);
        byteNewArray.add((byte) 0x55);


        // The packet number is header byte 3 times 256 plus byte 4, each passed through
        // ByteUtil.byte2int. Those two header bytes are echoed unchanged into the data frame.
        nPacketIndex = ByteUtil.byte2int(bArrayHeader[3]) * 256 + ByteUtil.byte2int(bArrayHeader[4]);
        //计算本包长度
        nGap = 200;
        // A slice is a full 200 bytes unless it is the last one. With 450 bytes, packets 0 and 1
        // take 200 each and packet 2 takes 450 - 400 = 50. With exactly 400 bytes, packet 1 still
        // gets 200 through the else branch.
        if ((nPacketIndex + 1) * nGap < nPacketTotalCount) {
            nPacketLength = nGap;
        } else {
            nPacketLength = nPacketTotalCount - nPacketIndex * nGap;
        }
        if (printerQuality == 0) {
            byteNewArray.add((byte) 0x9B);
            byteNewArray.add(bArrayHeader[3]);
            byteNewArray.add(bArrayHeader[4]);
            // The running XOR starts with the command and packet number. Bytes are sign-extended
            // to int, but only the low eight bits survive the cast at the end.
            nPacketSum = bArrayHeader[3] ^ 0x9B ^ bArrayHeader[4];
            byteNewArray.add((byte) nPacketLength);
            // Index 5 holds the length byte just added, after the two head bytes, the command and
            // the two packet-number bytes.
            nPacketSum ^= byteNewArray.get(5);

            int i = (nPacketIndex) * nGap;
            // Copies bytes from packet*200 up to packet*200 + length, folding each one into the
            // XOR check.
            for (; i < nPacketIndex * nGap + nPacketLength; i++) {
                byteNewArray.add(bytePacket[i]);
                nPacketSum ^= bytePacket[i];
            }
            byteNewArray.add((byte) nPacketSum);
        } else {
            // The end frame is fixed: command 0x9C, packet number 0, length 1, payload 0x01, then
            // the check 0x9C ^ 0x00 ^ 0x00 ^ 0x01 ^ 0x01 = 0x9C.
            byteNewArray.add((byte) 0x9C);
            byteNewArray.add((byte) 0x00);
            byteNewArray.add((byte) 0x00);

            byteNewArray.add((byte) 0x01);
            byteNewArray.add((byte) 0x01);
            byteNewArray.add((byte) 0x9C);
        }

        //包尾
        byteNewArray.add((byte) 0xAA);
        byteNewArray.add((byte) 0xAA);
        return byteNewArray;
    }

    /**
     * 生成发送数据命令（CRC校验码）
     *
     * @param bArrayHeader      指令头
     * @param printerQuality    0 - 数据包，其他 - 结束包
     * @param bytePacket        完整一页打印数据
     * @param nPacketTotalCount 完整一页打印数据的长度
     */
    public static List<Byte> generateSendInstructionWithCrc(byte[] bArrayHeader, int printerQuality, byte[] bytePacket, int nPacketTotalCount) {
        //每包数据长度
        int nGap = 0;
        //包号(命令束为0)
        int nPacketIndex = 0;
        //长度
        int nPacketLength = 0;

        // crc32Array mirrors each byte written after the head, so the CRC covers command, packet
        // number, length and payload, but not head or tail.
        List<Byte> crc32Array = new ArrayList<>();
        List<Byte> byteNewArray = new ArrayList<>();
        byteNewArray.add((byte) 0x55);
        byteNewArray.add((byte) 0x55);

        nPacketIndex = ByteUtil.byte2int(bArrayHeader[3]) * 256 + ByteUtil.byte2int(bArrayHeader[4]);

        //计算本包长度
        nGap = 200;

        // The slice length follows the same 200-byte rule as generateSendInstructionWithBbc.
        if ((nPacketIndex + 1) * nGap < nPacketTotalCount) {
            nPacketLength = nGap;
        } else {
            nPacketLength = nPacketTotalCount - nPacketIndex * nGap;
        }

        if (printerQuality == 0) {
            byteNewArray.add((byte) 0x9B);
            byteNewArray.add(bArrayHeader[3]);
            byteNewArray.add(bArrayHeader[4]);
            byteNewArray.add((byte) nPacketLength);

            crc32Array.add((byte) 0x9B);
            crc32Array.add(bArrayHeader[3]);
            crc32Array.add(bArrayHeader[4]);
            crc32Array.add(byteNewArray.get(5));

            int i = (nPacketIndex) * nGap;
            for (; i < nPacketIndex * nGap + nPacketLength; i++) {
                byteNewArray.add(bytePacket[i]);
                crc32Array.add(bytePacket[i]);
            }

            // Four CRC bytes, most significant first, take the place of the one-byte XOR check, so
            // CRC data frames are three bytes longer than BBC ones.
            byte[] bessel = generateCyclicRedundancyCheckInstruction(toPrimitiveArray(crc32Array));
            byteNewArray.add(bessel[0]);
            byteNewArray.add(bessel[1]);
            byteNewArray.add(bessel[2]);
            byteNewArray.add(bessel[3]);

        } else {
            // The end frame has the same fixed content as the BBC end frame, with a CRC over those
            // five bytes in place of the 0x9C check.
            byteNewArray.add((byte) 0x9C);
            byteNewArray.add((byte) 0x00);
            byteNewArray.add((byte) 0x00);
            byteNewArray.add((byte) 0x01);
            byteNewArray.add((byte) 0x01);
            crc32Array.add((byte) 0x9C);
            crc32Array.add((byte) 0x00);
            crc32Array.add((byte) 0x00);
            crc32Array.add((byte) 0x01);
            crc32Array.add((byte) 0x01);
            byte[] bessel = generateCyclicRedundancyCheckInstruction(toPrimitiveArray(crc32Array));
            byteNewArray.add(bessel[0]);
            byteNewArray.add(bessel[1]);
            byteNewArray.add(bessel[2]);
            byteNewArray.add(bessel[3]);
        }
        //包尾
        byteNewArray.add((byte) 0xAA);
        byteNewArray.add((byte) 0xAA);
        return byteNewArray;
    }

    /**
     * 生成发送打印数量中的CRC校验命令
     *
     * @param hex 打印文件的CRC校验码（十六进制字符串）
     * @return 用于发送打印命令的CRC指令
     */
    public static byte[] generateCyclicRedundancyCheckSendInstruction(String hex) {
        // Fixed 16-byte frame: head, command 0x91, bytes 0x00 0x00, length 0x04, four bytes of the
        // file CRC, four bytes of the frame CRC, then the tail.
        int length = 16;
        byte[] data = new byte[length];

        data[0] = (byte) 0x55;
        data[1] = (byte) 0x55;
        data[2] = (byte) 0x91;
        data[3] = (byte) 0x00;
        data[4] = (byte) 0x00;
        data[5] = (byte) 0x04;
        int hexLenth = hex.length();
        // Hex strings of five to seven characters are left-padded to eight, so "1a2b3c" becomes
        // "001a2b3c"; other lengths are left unchanged.
        switch (hexLenth) {
            case 5:
                hex = "000" + hex;
                break;
            case 6:
                hex = "00" + hex;
                break;
            case 7:
                hex = "0" + hex;
                break;
            default:
                break;
        }
        // Only an eight-character string fills the frame. Any other length skips this block, and
        // the returned array keeps zeros from index 6 to the end, with no tail.
        if (hex.length() == 8) {
            byte[] hexValue = cyclicRedundancyCheckStringToInstruction(hex);

            int i = 6;
            for (byte byteAtom : hexValue) {
                data[i] = byteAtom;
                ++i;
            }

            // The frame CRC covers data[2] to data[9]: command, the two zero bytes, length and the
            // four file-CRC bytes. It is written to data[10] to data[13].
            byte[] databuffer = new byte[hexValue.length + 4];
            System.arraycopy(data, 2, databuffer, 0, hexValue.length + 4);

            byte[] vi = generateCyclicRedundancyCheckInstruction(databuffer);
            System.arraycopy(vi, 0, data, hexValue.length + 4 + 2, 4);
            data[14] = (byte) 0xAA;
            data[15] = (byte) 0xAA;
        }

        return data;
    }

    /**
     * 生成带校验的命令
     *
     * @param databuffer 命令（带包头，不带校验码和包尾）
     */
    public static byte[] generateCyclicRedundancyCheck(byte[] databuffer) {
        byte[] vi = null;
        // A null buffer returns null. Otherwise the CRC skips the two head bytes, so a buffer
        // shorter than two bytes makes copyOfRange throw.
        if (databuffer != null) {
            byte[] hexValue = generateCyclicRedundancyCheckInstruction(Arrays.copyOfRange(databuffer, 2, databuffer.length));
            // The result is the input, then four CRC bytes, then 0xAA 0xAA, so a 6-byte input
            // yields a 12-byte frame.
            vi = new byte[databuffer.length + hexValue.length + 2];

            System.arraycopy(databuffer, 0, vi, 0, databuffer.length);
            System.arraycopy(hexValue, 0, vi, databuffer.length, hexValue.length);
            vi[databuffer.length + hexValue.length] = (byte) 0xAA;
            vi[databuffer.length + hexValue.length + 1] = (byte) 0xAA;
        }
        return vi;
    }

    /**
     * 生成CRC校验命令
     */
    public static byte[] generateCyclicRedundancyCheckInstruction(byte[] bttArray) {
        // 生成校验码
        CRC32 crc32 = new CRC32();
        crc32.update(bttArray);
        // getValue holds the CRC in the low 32 bits of a long, so toHexString gives one to eight
        // lowercase digits with no leading zeros.
        String hex = Long.toHexString(crc32.getValue());

        // 补足8位十六进制
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return cyclicRedundancyCheckStringToInstruction(hex);
    }

    /**
     * 生成CRC校验码
     */
    public static String generateCyclicRedundancyCheckValue(byte[] bttArray) {
        CRC32 crc32 = new CRC32();
        crc32.update(bttArray);
        // Returns the hex without padding, so small values give fewer than eight characters;
        // generateCyclicRedundancyCheckSendInstruction pads lengths five to seven.
        return Long.toHexString(crc32.getValue());
    }

    /**
     * (CRC32校验码)十六进制的字符串变成byte数组
     */
    private static byte[] cyclicRedundancyCheckStringToInstruction(String hex) {
        // Expects exactly eight hex digits and gives four bytes, most significant first. Each pair
        // is parsed in base 16 and cast, so "ff" becomes byte -1.
        byte[] bytes = new byte[hex.length() / 2];

        String byte1 = hex.substring(0, 2);
        String byte2 = hex.substring(2, 4);
        String byte3 = hex.substring(4, 6);
        String byte4 = hex.substring(6);

        bytes[0] = (byte) Integer.parseInt(byte1, 16);
        bytes[1] = (byte) Integer.parseInt(byte2, 16);
        bytes[2] = (byte) Integer.parseInt(byte3, 16);
        bytes[3] = (byte) Integer.parseInt(byte4, 16);
        return bytes;
    }

    /**
     * Unboxes the list into a new array so CRC32.update can take it; a null element would throw
     * NullPointerException while unboxing.
     */
    private static byte[] toPrimitiveArray(List<Byte> list) {
        byte[] array = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
