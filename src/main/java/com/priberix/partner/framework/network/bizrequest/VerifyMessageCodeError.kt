/*
 * Error callback that toasts the message, or a default text when it is null, then runs the
 * optional handler.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.util.toast

internal class VerifyMessageCodeError(private val error: (() -> Unit)?) :
    (String?, String?) -> Unit {
    override fun invoke(code: String?, message: String?) {
        (message ?: "校验验证码异常").toast()
        error?.invoke()
    }
}
