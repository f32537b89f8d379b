package com.priberix.partner.framework.model

/**
 全局配置是否展示门店促销
 */
data class PromotionModule(
        var showPromotion:String? = null,
        var promotionName:String? = null
)
