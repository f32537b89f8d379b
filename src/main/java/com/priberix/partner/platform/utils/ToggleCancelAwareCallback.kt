/*
 * Store-switch callback that first closes the loading dialog. An empty message runs the given
 * function, and any other message is shown as a bottom toast, except for the exact cancel text.
 */
package com.priberix.partner.platform.utils

import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.util.toastBottom
import com.priberix.partner.framework.view.dialog.loading.closeLoading

/**
 * @description: 切换商家门店回调，取消操作时不提示
 */
internal class ToggleCancelAwareCallback(private val function: () -> Unit) :
    Function2<String, UserInfo, Unit> {

    override fun invoke(msg: String, targetUserInfo: UserInfo) {
        closeLoading()
        if (msg.isEmpty()) {
            function.invoke()
        } else {
            if (msg != "取消操作"){
                toastBottom(msg)
            }
        }
    }

}
