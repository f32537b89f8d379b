package com.priberix.gadns.model

import com.priberix.gadns.DSCacheManager

/**
 * ip模型，与服务器端约定结构
 */
data class IpModel(
    var ip: String,
    var weight: String,
    //初始值：测速最大超时值
    var costTime: Int = DSCacheManager.ip_test_speed_max_overtime_rtt
)
