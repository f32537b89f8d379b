/*
 * Store-switch callback that first closes the loading dialog. An empty message means success and
 * runs the given function, while any other message is shown as a bottom toast.
 */
package com.priberix.partner.platform.utils

import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.util.toastBottom
import com.priberix.partner.framework.view.dialog.loading.closeLoading

/**
 * @description: 切换商家门店回调
 */
internal class ToggleToastCallback(private val function: () -> Unit) :
    Function2<String, UserInfo, Unit> {

    override fun invoke(msg: String, targetUserInfo: UserInfo) {
        closeLoading()
        if (msg.isEmpty()) {
            function.invoke()
        } else {
            toastBottom(msg)
        }
    }

}
