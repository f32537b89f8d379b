/*
 * Turns a failed login-code request's error code and message into user feedback: a dialog for some
 * codes, a toast otherwise. Dialog buttons are wired to the shared action objects in this package.
 * Whichever branch runs, the optional error callback is notified afterwards with the code.
 */
package com.priberix.partner.framework.network.bizrequest

import android.content.Context

import com.priberix.partner.framework.R
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.view.dialog.OSDialog

class MessageLoginCodeErrorHandler(
    private val context: Context,
    private val error: ((String) -> Unit)?
) : (String?, String?) -> Unit {
    override fun invoke(code: String?, message: String?) {
        // msg is a local copy so the 36003 branch can substitute a resource string when the server
        // sent no message.
        var msg = message
        // 账户安全弹窗
        when (code) {
            "3015" -> {
                OSDialog.OSDBuilder().apply {
                    setTitle(context.getString(R.string.security_notice))
                    setContent(msg)
                    setRightTitle(context.getString(R.string.i_know))
                }.dialogBuild().show(context)
            }

            "NS200101" -> {
                OSDialog.OSDBuilder().apply {
                    setTitle(msg)
                    setShowLeft(true)
                    setRightTitle(context.getString(R.string.edit_now))
                    setLeftTitle(context.getString(R.string.ignore))
                    // The right button opens the forgot-password phone-input page; the left button
                    // runs the empty IgnoreAction.
                    setRightCall(ForgotPassAction)
                    setLeftCall(IgnoreAction)
                }
                    .dialogBuild()
                    .show(context)
            }

            "3021" -> {
                // 密码错误弹窗
                OSDialog.OSDBuilder().apply {
                    setTitle(msg)
                    setShowLeft(true)
                    setRightTitle(context.getString(R.string.pass_edit_now))
                    setRightCall(MessageLoginResetPassAction)
                }
                    .dialogBuild()
                    .show(context)
            }

            "36003" -> {
                // 错误超过5次
                if (msg == null) {
                    msg = context.getString(R.string.code_over_5_times)
                }
                toast(msg)
            }

            else -> {
                // 其他情况提示，这里，可能会出现无code但触发错误的情况，这里进行兜底
                toast(msg ?: "获取验证码失败")
            }

        }
        // Runs after the dialog or toast; a null or empty code is reported as "-1", e.g. code null
        // gives error("-1").
        error?.invoke(if (code.isNullOrEmpty()) "-1" else code)
    }

}
