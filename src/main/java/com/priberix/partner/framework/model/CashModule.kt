/*
 * Holds three nullable string settings, all null by default, used as AladdinConfig's cashModule.
 */
package com.priberix.partner.framework.model

data class CashModule (
    var showIncome: String? = null,
    var showCashPwd: String? = null,
    var showIdCard: String? = null
)
