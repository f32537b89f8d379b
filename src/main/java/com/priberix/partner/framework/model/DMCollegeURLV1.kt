package com.priberix.partner.framework.model

/**
 *   用于获取大美智学链接所需要的数据模型V1.
 */
data class DMCollegeURLV1(
    var learnUrl: String?,
    var whitelistStatus: Boolean? = false
)
