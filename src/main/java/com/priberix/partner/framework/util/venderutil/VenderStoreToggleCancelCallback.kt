/*
 * Closes the loading dialog, then runs function on an empty message, stays silent on the cancel
 * message, and shows any other message as a bottom toast.
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.util.toastBottom
import com.priberix.partner.framework.view.dialog.loading.closeLoading

internal class VenderStoreToggleCancelCallback(val function: () -> Unit) : Function2<String, UserInfo, Unit> {
    override fun invoke(msg: String, targetUserInfo: UserInfo) {
        closeLoading()
        when (msg) {
            "" -> {
                function()

            }
            "取消操作" -> {
                // a user cancel is not reported
            }
            else -> toastBottom(msg)
        }
    }
}
