/*
 * Handles a failed reset-password code request: code 3015 opens a security notice dialog with the
 * message as its content, and any other code shows a toast. The optional error callback then
 * receives the code.
 */
package com.priberix.partner.framework.network.bizrequest

import android.content.Context

import com.priberix.partner.framework.R
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.view.dialog.OSDialog

class ResetPwdCodeErrorHandler(
    private val context: Context,
    private val error: ((String) -> Unit)?
) : (String?, String?) -> Unit {
    override fun invoke(code: String?, message: String?) {
        // 账户安全弹窗
        when (code) {
            "3015" -> {
                OSDialog.OSDBuilder().apply {
                    setTitle(context.getString(R.string.security_notice))
                    setContent(message)
                    setRightTitle(context.getString(R.string.i_know))
                }.dialogBuild().show(context)
            }
            else -> {
                // 其他情况提示，这里，可能会出现无code但触发错误的情况，这里进行兜底
                toast(message ?: "获取验证码异常")
            }

        }
        // Called after either branch; a null or empty code becomes "-1".
        error?.invoke(if (code.isNullOrEmpty()) "-1" else code)
    }

}
