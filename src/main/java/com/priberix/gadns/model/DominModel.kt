package com.priberix.gadns.model

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 域名模型，与服务器端约定结构
 */
data class DominModel(
    var switch: String,
    var ips: CopyOnWriteArrayList<IpModel>,
    var ttl: String
)
