/*
 * Groups the print, cash and promotion module settings; each defaults to null.
 */
package com.priberix.partner.framework.model

data class AladdinConfig(
    var printsModule: PrintsModule? = null,
    var cashModule: CashModule? = null,
    var promotionModule: PromotionModule? = null
)
