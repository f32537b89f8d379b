/*
 * Groups six nullable, mutable string fields: a compare-day id, two tree names, a group extension,
 * a refresh time and a report date.
 */
package com.priberix.partner.framework.model

data class CommercialOptions(
    var compareDayId: String?,  // "103",

    var purchaseTreeName: String?,

    var operTreeName: String?,  // 运营树名称

    var groupExt: String?,

    var reportTime: String?,  // 数据更新时间（手动刷新)

    var reportDt: String?  // 日期

)
