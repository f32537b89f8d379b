package com.priberix.partner.framework.model

/**
 *   用于获取大美智学链接所需要的数据模型.
 */
data class DMCollegeURL(
    var appUrl: String?,
)
