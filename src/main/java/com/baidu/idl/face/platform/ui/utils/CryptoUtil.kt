/*
 * Encrypts UTF-8 text with AES/ECB/PKCS5Padding into lowercase hex, and decrypts that hex back to
 * text. Both methods return null for a null key or one not 16 characters long; decrypt also
 * returns null on any exception, while encrypt lets exceptions propagate.
 */
package com.baidu.idl.face.platform.ui.utils

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object CryptoUtil {

    //"算法/模式/补码方式"
    private const val CipherMode = "AES/ECB/PKCS5Padding"

    /**
     * AES加密
     * @param sSrc String
     * @param sKey String?
     * @return String?
     */
    fun encrypt(sSrc: String, sKey: String?): String? {
        if (sKey == null) {
            print("Key为空null")
            return null
        }
        // 判断Key是否为16位
        if (sKey.length != 16) {
            print("Key长度不是16位")
            return null
        }
        // The key bytes are UTF-8, so a 16-character ASCII key gives the 16 bytes of AES-128.
        val raw = sKey.toByteArray(charset("utf-8"))
        val skeySpec = SecretKeySpec(raw, "AES")
        val cipher = Cipher.getInstance(CipherMode)
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec)
        // PKCS5 pads to whole 16-byte blocks, so "abc" gives 16 cipher bytes and 32 hex digits.
        val encrypted = cipher.doFinal(sSrc.toByteArray(charset("utf-8")))
        var sb = StringBuilder()
        encrypted?.forEach {
            // Masking with 0xFF makes the signed byte unsigned: byte -1 gives "ff", and byte 10
            // gives "a", which is then padded to "0a".
            var sTemp = Integer.toHexString(0xFF and it.toInt())
            if (sTemp.length == 1) sTemp = "0$sTemp"
            sb.append(sTemp)
        }
        return sb.trim().toString()
    }

    /**
     * AES解密
     * @param sSrc String?
     * @param sKey String?
     * @return String?
     */
    fun decrypt(sSrc: String?, sKey: String?): String? {
        try {
            // 判断Key是否正确
            if (sKey == null) {
                print("Key为空null")
                return null
            }
            // 判断Key是否为16位
            if (sKey.length != 16) {
                print("Key长度不是16位")
                return null
            }
            val raw = sKey.toByteArray(charset("utf-8"))
            val skeySpec = SecretKeySpec(raw, "AES")
            val cipher = Cipher.getInstance(CipherMode)
            cipher.init(Cipher.DECRYPT_MODE, skeySpec)
            try {
                // encrypt writes the cipher bytes as hex, two digits a byte
                val encrypted1 = sSrc?.chunked(2)?.map { it.toInt(16).toByte() }?.toByteArray()
                val original = cipher.doFinal(encrypted1)
                return String(original, charset("utf-8"))
            } catch (e: Exception) {
                println(e.toString())
                return null
            }
        } catch (ex: Exception) {
            println(ex.toString())
            return null
        }
    }

}
