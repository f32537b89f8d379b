package com.priberix.media.picker.util

import android.app.Activity
import android.util.DisplayMetrics

/**
 * 屏幕宽高（像素）；real 为包含系统栏的整个屏幕
 */
object ScreenUtil {
    @JvmStatic
    fun getScreenWidth(activity: Activity): Int = metrics(activity, false).widthPixels

    @JvmStatic
    fun getScreenHeight(activity: Activity): Int = metrics(activity, false).heightPixels

    @JvmStatic
    fun getRealScreenWidth(activity: Activity): Int = metrics(activity, true).widthPixels

    @JvmStatic
    fun getRealScreenHeight(activity: Activity): Int = metrics(activity, true).heightPixels

    @Suppress("DEPRECATION")
    private fun metrics(activity: Activity, real: Boolean): DisplayMetrics {
        val metrics = DisplayMetrics()
        val display = activity.windowManager.defaultDisplay
        if (real) display.getRealMetrics(metrics) else display.getMetrics(metrics)
        return metrics
    }
}
