/*
 * Logs, then forwards to the phone-input page with codeAction=forgot_pass as the query;
 * MessageLoginCodeErrorHandler binds it to a dialog button.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.util.DMLog

object ForgotPassAction : () -> Unit {
    override fun invoke() {
        DMLog.d("jumpToChange")
        GANavigator.getInstance().forward(Config.PC_INPUT_PHONE + "?codeAction=forgot_pass")
    }
}
