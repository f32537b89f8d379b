/*
 * Computes MD5 digests as lowercase hex strings from strings, byte arrays and file contents. Each
 * public method creates its own MessageDigest, so calls share no state. The encrypt overloads pass
 * the 16-byte digest to toHex, while encode1 and encode2 format the hex inline. Most failures are
 * reported through CollectionTryCatchInfo and become an empty string instead of an exception.
 */
package com.priberix.gacommon.util;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * Android中获取字符串，文件的 MD5 信息
 */

public class MD5Utils {

    /**
     * All methods are static; the public constructor creates an instance with no state.
     */
    public MD5Utils(){
    }

    /**
     * 功能: 使用JDK实现MD5算法（每个字符只取低8位参与计算）
     *
     * @param plaintext
     *            需要加密的字符串
     * @return 十六进制的MD5字符串，失败时返回空串
     *
     */
    @Deprecated
    public static String encode1(String plaintext)
    {
        // Input that StringUtils.isEmpty treats as empty (null, whitespace only, or the text null
        // in any case) yields "" without hashing, so encode1("null") is "" rather than a digest.
        if(StringUtils.isEmpty(plaintext)){
            return "";
        }

        MessageDigest digest = null;
        try
        {
            // 声明一个MD5消息摘要对象
            digest = MessageDigest.getInstance("MD5");
        }
        catch (Exception e)
        {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return "";
        }

        // Each char is cast to byte, keeping only its low 8 bits: 'A' (0x41) stays 0x41, but a
        // char above 0xFF loses its high byte, so for such text the result differs from encode2,
        // which hashes UTF-8 bytes.
        char[] plaintextCharArray = plaintext.toCharArray();
        byte[] plaintextByteArray = new byte[plaintextCharArray.length];
        for (int i = 0; i < plaintextCharArray.length; i++)
            plaintextByteArray[i] = (byte) plaintextCharArray[i];
        byte[] ciphertextByteArray = digest.digest(plaintextByteArray);
        StringBuilder ciphertextSB = new StringBuilder();
        for (byte anCiphertextByteArray : ciphertextByteArray) {
            // Masking with 0xFF gives 0..255; toHexString drops leading zeros, so 0x0A comes out
            // as "a" and the next line pads it to "0a", keeping two characters per byte.
            String ciphertextDigit = Integer.toHexString(0xFF & anCiphertextByteArray);
            if (ciphertextDigit.length() < 2)
                ciphertextSB.append("0");
            ciphertextSB.append(ciphertextDigit);
        }
        return ciphertextSB.toString();
    }

    /**
     * 功能: 使用JDK实现MD5算法
     * @param s
     * @return
     */
    public static String encode2(String s) {
        if(StringUtils.isEmpty(s)){
            return "";
        }

        char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try {
            byte[] btInput = s.getBytes("utf-8");
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The shift binds tighter than the mask, so this is (byte0 >>> 4) & 0xf; for byte0
                // = -1 the promoted int 0xFFFFFFFF shifts to 0x0FFFFFFF and masks to 15, i.e. 'f'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return "";
        }
    }

    /**
     * 获取文件的MD5信息
     *
     * @param file 文件
     * @return 文件的MD5信息
     */
    public static String encrypt(File file) {
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[10240];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Only the len bytes actually read are fed, so a short final chunk does not hash
            // leftover buffer contents.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        } catch (Throwable t) {
            CollectionTryCatchInfo.collectCatchException(t);
            throw t;
        } finally {
            IOUtils.close(in);
        }
    }

    /**
     * 获取字符串的MD5信息
     *
     * @param str 字符串
     * @return 字符串的MD5信息
     */
    public static String encrypt(String str) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            return toHex(digest.digest());
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return "";
        }
    }

    /**
     * 获取数据的MD5信息
     *
     * @param data 数据
     * @return 数组的MD5的信息
     */
    public static String encrypt(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            return toHex(digest.digest());
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // (aByte & 0xf0) >> 4 yields the high nibble as 0..15 despite sign extension, and
            // forDigit with radix 16 maps it to a lowercase digit: 0xAB becomes 'a' then 'b'.
            ret.append(Character.forDigit((aByte & 0xf0) >> 4, 16));
            ret.append(Character.forDigit(aByte & 0xf, 16));
        }
        return ret.toString();
    }

}
