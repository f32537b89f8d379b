package com.priberix.util

import com.priberix.burycode.GACrashSDK

/**
 * Hashes that tracking uses as grouping keys.
 */
class HashUtil {
    companion object {
        /** SHA-256 hex of the text, as the crash collector groups by. */
        fun shaEncrypt(strSrc: String): String = GACrashSDK.shaEncrypt(strSrc)
    }
}
