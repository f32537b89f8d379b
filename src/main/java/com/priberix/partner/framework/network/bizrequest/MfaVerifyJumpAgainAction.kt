/*
 * Same behavior as MfaVerifyJumpAction: forwards to PC_LOGIN_WITH_JUMP only if mfaVerify is true.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.Config

internal class MfaVerifyJumpAgainAction(private val mfaVerify: Boolean) : () -> Unit {
    override fun invoke() {
        if (mfaVerify) {
            GANavigator.getInstance().forward(Config.PC_LOGIN_WITH_JUMP)
        }
    }
}
