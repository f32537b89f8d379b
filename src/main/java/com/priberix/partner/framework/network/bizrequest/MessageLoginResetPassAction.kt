/*
 * Dialog action that delegates password reset to UserAccount.resetPassToPhonePage.
 */
package com.priberix.partner.framework.network.bizrequest

object MessageLoginResetPassAction : () -> Unit {
    override fun invoke() {
        UserAccount.resetPassToPhonePage()
    }
}
