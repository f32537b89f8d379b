/*
 * Saves a non-null verify result to BizInfoManager; a null result saves nothing, but call still
 * runs afterwards.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.util.biz.BizInfoManager

class CheckTxVerifySuccessListener(private val call: () -> Unit) : (Boolean?) -> Unit {
    override fun invoke(t: Boolean?) {
        t?.apply {
            BizInfoManager.getInstance().saveTxVerifyStatus(this)
        }
        call.invoke()
    }
}
