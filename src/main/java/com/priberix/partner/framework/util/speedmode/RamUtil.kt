package com.priberix.partner.framework.util.speedmode

import android.app.ActivityManager
import android.content.Context

/**
 * 设备内存
 */
object RamUtil {

    /**
     * 设备总内存（G）
     */
    @JvmStatic
    fun getRAMTotalMemorySize(context: Context): Float {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return info.totalMem / (1024f * 1024f * 1024f)
    }
}
