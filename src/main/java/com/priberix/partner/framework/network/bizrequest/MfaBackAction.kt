/*
 * Navigates back by mode: mfa_message_login calls backward(1) with mfaMessageBack=1,
 * mfa_account_login calls backward(2), and any other value does nothing.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.garouter.navigator.GANavigator

internal class MfaBackAction(private val mfaAction: String) : () -> Unit {
    override fun invoke() {
        if (mfaAction == "mfa_message_login") {
            GANavigator.getInstance().backward(1, null, hashMapOf<String, Any>("mfaMessageBack" to "1"))
        } else if (mfaAction == "mfa_account_login") {
            GANavigator.getInstance().backward(2, null)
        }
    }

}
