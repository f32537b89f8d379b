/*
 * Converts between integers, bytes, hex strings and dot-matrix bit arrays. Pixel data flattened
 * into one entry per dot (0 or non-zero) is packed eight dots per byte by getBytesSpotToIntList,
 * and bytesToDecompression reverses this, expanding each byte into eight 0/1 entries with the most
 * significant bit first. The binary-string path getString joins a 0/1 array into text, then cuts
 * it into 8-character chunks through getStrList and substring, left-padding a short final chunk.
 * No mutable state is kept; SPLIT_LENGTH is the chunk width shared by these methods.
 */
package com.melbebex.www.jcprintersdk.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 字节处理工具类
 */
public class ByteUtil {

/****************************************************************************************************
 进制转换Start
 ****************************************************************************************************/
    /**
     * 将整形数字转换成十六进制byte[]
     * 如：12 --> 0c -->byte[]{12}
     *
     * @param ooo 整形数字
     * @return 十六进制字节数组
     */
    public static byte[] getHexByOctal(int ooo) {
        // Integer.toHexString writes no leading zeros and gives the two's-complement form for
        // negative input, so -1 yields ffffffff and four 0xFF bytes.
        String str = Integer.toHexString(ooo);
        // An odd digit count is left-padded so the string splits into whole bytes: 300 becomes
        // 12c, then 012c, giving {0x01, 0x2C}; 0 gives {0x00}.
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            // Each two-digit pair is at most ff, so parseInt fits, and the cast keeps the bit
            // pattern (ff becomes -1 as a byte).
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    /**
     * 字节数字符串化，并根据8bit截取成列表
     * 如：{0,0,0,0,1,0,1,0} ---> 字符串 "00001010" -> 十进制[10]
     *
     * @param bytes byte数组，每个元素为0或1
     * @return List<Integer>
     */
    public static List<Integer> getString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Appending a byte writes its decimal value, so the array must hold only 0 and 1; any
        // other value puts a digit that parseInt with radix 2 rejects with NumberFormatException.
        for (byte b : bytes) {
            sb.append(b);
        }
        // An empty array gives an empty string, no chunks and an empty result list.
        List<String> str = getString(sb.toString());
        List<Integer> result = new ArrayList<>();
        for (String num : str) {
            result.add(Integer.parseInt(num, 2));
        }
        return result;
    }

    /**
     * 点阵数组每8个元素压缩成一个字节，非0元素对应的位置1（高位在前）
     *
     * @param bytes 点阵数组
     * @return List<Byte>
     */
    public static List<Byte> getBytesSpotToIntList(byte[] bytes) {
        List<Byte> result = new ArrayList<>();
        // The array length must be a multiple of 8; a shorter last group reads past the end and
        // throws ArrayIndexOutOfBoundsException.
        for (int start = 0; start < bytes.length; start += SPLIT_LENGTH) {
            int value = 0;
            for (int bit = 0; bit < SPLIT_LENGTH; bit++) {
                if (bytes[start + bit] != 0) {
                    // Position 0 in a group carries weight 128, position 7 weight 1:
                    // {0,0,0,0,1,0,1,0} gives 8 + 2 = 10.
                    value += 1 << (7 - bit);
                }
            }
            result.add((byte) value);
        }
        return result;
    }

/**
 * 8bit切割长度
 */
    private static final int SPLIT_LENGTH = 8;
    /**
     * 字符串根据8bit截取成字符列表
     * @param string 字符
     * @return List<String>
     */
    private static List<String> getString(String string) {
        //获取可以匹配的长度
        int max = string.length() / SPLIT_LENGTH;
        // Rounds the chunk count up so a trailing partial group still gets a chunk: 10 characters
        // give 2 chunks.
        max = string.length() % SPLIT_LENGTH != 0 ? max + 1 : max;
        //组装8bit切割的byte数组
        return getStrList(string, max);
    }

/**
 * String to StringList
 */
    private static List<String> getStrList(String inputString, int length) {
        List<String> list = new ArrayList<>();
            for (int index = 0; index < length; index++) {
                String subStr = substring(inputString, SPLIT_LENGTH * index, SPLIT_LENGTH * (index + 1));
                list.add(subStr);
        }
        return list;
    }

/**
 * String substring，末段不足8位时在左侧补0
 */
    private static String substring(String input, int f, int t) {

        int len = input.length();
        // Reached only when the start index lies past the end; with the chunk count from getString
        // every start is below the length.
        if (f > len) {
            return null;
        }
        if (t <= len) {
            return input.substring(f, t);
        } else {
            StringBuilder stringBuilder = new StringBuilder(input.substring(f, len));
            // The bound stays 8 minus the tail length, so the tail is padded to exactly eight
            // characters: "101" becomes "00000101", later read as 5.
            for (int index = 0; index < SPLIT_LENGTH - input.substring(f, len).length(); index++) {
                stringBuilder.insert(0, "0");
            }
            return stringBuilder.toString();
        }
    }

    /**
     * 将指定byte数组转换成16进制字符串
     *
     * @param bytes byte数组
     * @return String
     */
    public static String toHex(byte... bytes) {
        StringBuilder sb = new StringBuilder();
        if (null == bytes) {
            // A null argument yields an empty string rather than an exception.
            return sb.append("").toString();
        }
        for (byte aByte : bytes) {
            // & binds tighter than |, so the byte is masked to 0..255 and then forced to eight hex
            // digits; substring(6) keeps the last two, so 0x0A prints as 0a rather than a.
            String hex = Integer.toHexString(aByte & 0xFF | 0xFFFFFF00).substring(6);
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 将指定byte数组转换成16进制字符串(log专用)
     *
     * @param bytes byte数组
     * @return String
     */
    public static String toHexLog(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (null == bytes) {
            return sb.append("").toString();
        }
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(aByte & 0xFF | 0xFFFFFF00).substring(6);
            sb.append("0x" + hex);
            // Every byte, the last included, is followed by a comma and space: {0x0A, 0xFF} gives
            // "0x0a, 0xff, ".
            sb.append(", ");
        }
        return sb.toString();
    }
/****************************************************************************************************
    进制转换End
****************************************************************************************************/


/****************************************************************************************************
    Bitmap相关转换Start
****************************************************************************************************/

    /**
     * MD5摘要
     */
    static byte[] getMd5(byte[] source) throws Exception {
        // getInstance throws NoSuchAlgorithmException if MD5 is unavailable, which the broad
        // throws clause passes on; an MD5 digest is 16 bytes.
        MessageDigest msgDigest = MessageDigest.getInstance("MD5");
        msgDigest.update(source, 0, source.length);
        return msgDigest.digest();
    }

    /**
     * 将bytes转换成decompressionBytes
     */
    public static byte[] bytesToDecompression(byte[] bytes) {
        // Each input byte expands to exactly eight output entries, so the result is eight times as
        // long as the input.
        byte[] decompressionBytes = new byte[bytes.length * 8];
        for (int i = 0; i < bytes.length; i++) {
            // The unsigned conversion keeps negative bytes as 128..255 so their high bit is
            // expanded too.
            int x = ByteUtil.byte2int(bytes[i]);
            byte[] sb = byteToDecompressionBytes(x);
            System.arraycopy(sb, 0, decompressionBytes, i * 8, sb.length);
        }
        return decompressionBytes;
    }

    /**
     * 8bit解压byte数组数据
     */
    private static byte[] byteToDecompressionBytes(int x) {
        byte r;
        byte[] sbs = new byte[8];
        int num = x & 0xFF;
        byte k = 8;
        // Fills from index 7 downward, lowest bit first, so the array reads most significant bit
        // first; the loop stops once the remaining value is 0, leaving the leading entries at
        // their default 0: 10 gives {0,0,0,0,1,0,1,0}.
        do {
            k--;
            r = (byte) (num & 1);
            sbs[k] = r;
            num = num >>> 1;
        } while (num != 0 && k > 0);
        return sbs;
    }

    /**
     * byte to int
     */
    public static int byte2int(byte b) {
        // Masking turns -1 into 255 instead of sign-extending it.
        return b & 0xFF;
    }

    /**
     * int to byte数组（大端）
     */
    public static byte[] int2ByteArray(int number) {
        byte[] b = new byte[4];
        // Big-endian order: 0x01020304 gives {1,2,3,4}, and 258 gives {0,0,1,2}.
        b[0] = (byte) (number >> 24 & 0xFF);
        b[1] = (byte) (number >> 16 & 0xFF);
        b[2] = (byte) (number >> 8 & 0xFF);
        b[3] = (byte) (number & 0xFF);
        return b;
    }
/****************************************************************************************************
    Bitmap相关转换End
****************************************************************************************************/
}
