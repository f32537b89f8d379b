package com.priberix.partner.framework.util.share

/**
 *　分享结果
 */
data class ShareResult(var resultType: Int = 0, var msg: String = "", var platform: Int)
