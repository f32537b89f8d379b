package com.priberix.sdk.holmes.protocol

import android.os.Build

/**
 * @file:   上报系统信息
 */
data class LogHeaderBean(
    val uuid: String
) {
    var project = "";//当前项目来源
    var debug_mode = Constants.apm_debug_mode_release//是否开启debug: DEBUG_ON 为调试，DEBUG_OFF 为发布
    val dev_platform = "Android"//ios or android
    /**
     * Built from Build.MODEL and Build.VERSION.RELEASE, for example "Pixel 7--14".
     */
    var dev_platform_version = "${Build.MODEL}--${Build.VERSION.RELEASE}"
    var dev_manufacturer: String = Build.MANUFACTURER
    /**
     * lateinit fields must be assigned before reading, or UninitializedPropertyAccessException is
     * thrown.
     */
    lateinit var dev_carrier: String
    lateinit var dev_type: String//手机型号
    lateinit var screen_width: String
    lateinit var screen_height: String
}
