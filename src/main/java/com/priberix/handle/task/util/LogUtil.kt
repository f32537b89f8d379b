/*
 * Writes debug-level logs through android.util.Log, but only while the compile-time isDebug flag
 * is true.
 */
package com.priberix.handle.task.util

import android.util.Log

object LogUtil {

    // 打印测试日志，默认打开
    private const val isDebug = true

    @JvmStatic
    @JvmOverloads
    fun d(tag: String = "logger d:", msg: String) {
        if (isDebug) {
            Log.d(tag, msg)
        }
    }

}
