/*
 * A user-info update failure handler that does nothing with the code or message.
 */
package com.priberix.partner.platform.page.home

internal object UpdateUserInfoErrorCallback : (String?, String?) -> Unit {
    override fun invoke(code: String?, msg: String?) {
    }
}
