/*
 * Forwards to PC_LOGIN_WITH_JUMP only when constructed with mfaVerify true; otherwise invoking it
 * has no effect.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.Config

/**
 * @description 验证跳转动作
 */
internal class MfaVerifyJumpAction(private val mfaVerify: Boolean) : () -> Unit {
    override fun invoke() {
        if (mfaVerify) {
            GANavigator.getInstance().forward(Config.PC_LOGIN_WITH_JUMP)
        }
    }

}
