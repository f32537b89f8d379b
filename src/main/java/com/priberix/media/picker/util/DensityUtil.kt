package com.priberix.media.picker.util

import android.content.res.Resources

/**
 * dp 与 px 的换算，按系统屏幕密度
 */
object DensityUtil {
    private val density: Float get() = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dp2px(dp: Float): Float = dp * density

    @JvmStatic
    fun dp2px(dp: Int): Float = dp * density

    @JvmStatic
    fun px2dp(px: Float): Float = px / density

    @JvmStatic
    fun px2dp(px: Int): Float = px / density
}
