/*
 * Reports whether the device counts as low-memory, reading total RAM once and caching it for later
 * calls.
 */
package com.priberix.partner.framework.util.speedmode

import android.content.Context
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.util.DMLog

object SpeedUtil {

    /**
     * 内存判断的误差范围
     * **/
    private const val ERROR_RANGE = 0.5

    /**
     * 低内存阈值（G）
     * **/
    private const val SETTING_LOW_RAM = 4

    /**
     * Negative means not yet read; a read that throws leaves it at -1, so the next call tries
     * again.
     */
    private var totalMem: Float = -1.0f

    /**
     * 是否使用极速模式
     * **/
    fun isSpeedMode(ctx: Context): Boolean {
        // True when total memory is at least ERROR_RANGE below SETTING_LOW_RAM: 3.5 gives 0.5, so
        // true; 3.6 gives 0.4, so false.
        return try {
            if (totalMem < 0) {
                totalMem = RamUtil.getRAMTotalMemorySize(ctx)
            }
            DMLog.d("totalMem: $totalMem")
            (SETTING_LOW_RAM - totalMem >= ERROR_RANGE)
        } catch (e: Exception) {
            // Any failure is reported and treated as not speed mode.
            CollectionTryCatchInfo.collectCatchException(e)
            false
        }

    }
}
