package com.priberix.partner.framework.model

/**
 * 验证数据结构
 */
data class SliderData(
        var success: Boolean = false,
        var randstr: String? = null,
        var ticket: String? = null,
        var ret: Int = -1,
        var errorCode: String? = null
)
