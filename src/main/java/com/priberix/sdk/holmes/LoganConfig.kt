package com.priberix.sdk.holmes

import android.content.Context
import com.priberix.sdk.holmes.biz.SharedPrefsHelper

/**
 * Where Logan keeps its files and how: the day files go to path, at most maxFile MB each, kept
 * for day days, each line encrypted with the 16-byte key and IV.
 */
class LoganConfig private constructor(
    val cachePath: String,
    val path: String,
    val encryptKey16: ByteArray,
    val encryptIv16: ByteArray,
    val maxFileMb: Long,
    val day: Int
) {

    /** Keeps a switch (such as the "type" switch of debug logging) in the app's preferences. */
    fun switchType(context: Context, key: String, value: Boolean) {
        // Init is repeated on each call, so this works before anything else set up the helper.
        SharedPrefsHelper.init(context.applicationContext)
        SharedPrefsHelper.setKeyValue(key, value)
    }

    class Builder {
        private var cachePath = ""
        private var path = ""
        /**
         * Key and IV start empty and must be set before records can be encrypted.
         */
        private var key = ByteArray(0)
        private var iv = ByteArray(0)
        /**
         * Defaults are 10 MB per file and 7 days.
         */
        private var maxFile = 10L
        private var day = 7

        fun setCachePath(cachePath: String) = apply { this.cachePath = cachePath }
        fun setPath(path: String) = apply { this.path = path }
        fun setEncryptKey16(key: ByteArray) = apply { this.key = key }
        fun setEncryptIV16(iv: ByteArray) = apply { this.iv = iv }
        fun setMaxFile(maxFileMb: Long) = apply { this.maxFile = maxFileMb }
        /**
         * An Int overload, so Java callers passing an int need no cast.
         */
        fun setMaxFile(maxFileMb: Int) = apply { this.maxFile = maxFileMb.toLong() }
        fun setDay(day: Int) = apply { this.day = day }

        fun build(context: Context): LoganConfig {
            val cache = cachePath.ifEmpty { context.filesDir.absolutePath }
            // With nothing set, files go to <filesDir>/logan. An empty path alone uses
            // <cachePath>/logan.
            return LoganConfig(cache, path.ifEmpty { cache + "/logan" }, key, iv, maxFile, day)
        }
    }
}
