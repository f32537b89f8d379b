package com.priberix.partner.framework.util

import java.io.Closeable
import java.security.MessageDigest
import kotlin.random.Random

/**
 * 32位小写 MD5
 */
fun String.getMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it.toInt() and 0xff) }

/**
 * 手机号：1 开头的 11 位数字
 */
fun isPhoneNum(phone: String?): Boolean = phone != null && Regex("^1\\d{10}$").matches(phone)

/**
 * 密码格式：8-20 位，同时包含字母和数字
 */
fun isPassFormat(pass: String?): Boolean =
    pass != null && Regex("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{8,20}$").matches(pass)

/**
 * length 位随机数字串
 */
fun numberRandom(length: Int): String =
    (0 until length).joinToString("") { Random.nextInt(10).toString() }

fun Closeable.closeQuietly() {
    try {
        close()
    } catch (ignored: Exception) {
    }
}
