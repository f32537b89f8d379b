/*
 * Closes the loading indicator and toasts the message on a version-info failure; a null message
 * becomes the text "null".
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.view.dialog.loading.closeLoading

/**
 * @description 读网络失败动作
 */
object UserVersionInfoErrorAction : (String?, String?) -> Unit {
    override fun invoke(code: String?, msg: String?) {
        closeLoading()
        toast(msg.toString())
    }

}
