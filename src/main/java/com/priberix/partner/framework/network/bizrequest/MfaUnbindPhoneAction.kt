/*
 * Passes mobile and loginNo to UserAccount.messagePageTo; when mobile is empty it shows the
 * account_unbind_phone toast instead and navigates nowhere.
 */
package com.priberix.partner.framework.network.bizrequest

import android.content.Context

import com.priberix.partner.framework.R
import com.priberix.partner.framework.util.toast

internal class MfaUnbindPhoneAction(private val mobile: String, private val context: Context, private val loginNo: String) :
    () -> Unit {
    override fun invoke() {
        if (mobile.isEmpty()) {
            toast(context.getString(R.string.account_unbind_phone))
        } else {
            UserAccount.messagePageTo(mobile, loginNo)
        }
    }

}
