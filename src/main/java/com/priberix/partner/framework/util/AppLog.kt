/*
 * Gates Android logging behind one process-wide flag that starts off and is changed by toogleLog.
 * Each method returns before calling its supplier while the flag is false, so no message text is
 * built when logging is disabled.
 */
package com.priberix.partner.framework.util

import android.util.Log

object AppLog {

    private var enable = false

    @JvmStatic
    fun toogleLog(enable: Boolean) {
        this.enable = enable
    }

    @JvmStatic
    fun d(tag:String, supplier: () -> Any) {
        if (!this.enable) return
        Log.d(tag, supplier().toString())
    }

    @JvmStatic
    fun e(tag:String, supplier: () -> Throwable) {
        if (!this.enable) return
        Log.e(tag, "Error", supplier())
    }

    @JvmStatic
    fun w(tag:String, supplier: () -> Any) {
        if (!this.enable) return
        Log.w(tag, supplier().toString())
    }

    @JvmStatic
    fun log(supplier: () -> Any?) {
        if (!this.enable) return
        println(supplier())
    }

}
