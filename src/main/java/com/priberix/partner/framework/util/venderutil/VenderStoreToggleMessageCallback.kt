/*
 * Like the cancel variant but with no silent case: after closing the loading dialog, an empty
 * message runs function and any other message is toasted.
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.util.toastBottom
import com.priberix.partner.framework.view.dialog.loading.closeLoading

internal class VenderStoreToggleMessageCallback(val function: () -> Unit) : Function2<String, UserInfo, Unit> {
    override fun invoke(msg: String, targetUserInfo: UserInfo) {
        closeLoading()
        when (msg) {
            "" -> {
                function()
            }
            else -> toastBottom(msg)
        }
    }
}
