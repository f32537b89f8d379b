/*
 * Delegates to UserAccount.resetPassToPhonePage, the same as MessageLoginResetPassAction.
 */
package com.priberix.partner.framework.network.bizrequest

object MfaResetPassAction : () -> Unit {
    override fun invoke() {
        UserAccount.resetPassToPhonePage()
    }

}
