package com.priberix.partner.framework.model

/**
 * 打印小票是否展示积分及积分兑换地址
 */
data class PrintsModule(
        var showPoints: String? = null,
        var pointsExchangeUrl: String? = null
)
