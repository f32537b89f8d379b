/*
 * On a failed verify check, saves the status as true whatever the error, then runs call.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.util.biz.BizInfoManager

class CheckTxVerifyErrorHandler(private val call: () -> Unit) : (String?, String?) -> Unit {
    override fun invoke(code: String?, message: String?) {
        // 恒定处理为true
        BizInfoManager.getInstance().saveTxVerifyStatus(true)
        call.invoke()
    }
}
