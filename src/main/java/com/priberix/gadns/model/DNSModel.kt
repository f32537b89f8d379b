package com.priberix.gadns.model

import java.util.concurrent.ConcurrentHashMap

/**
 * 全局模型，与服务器端约定结构
 */
data class DNSModel(
    var switch: String?,
    var serverIp: String?,
    var domains: ConcurrentHashMap<String, DominModel>
)
