package com.priberix.partner.framework.network.bizrequest

import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.util.DMLog

internal object PasswordChangeJump : () -> Unit {
    override fun invoke() {
        DMLog.d("jumpToChange")
        // Opens the password page inside the personalcenter bundle through the router.
        GANavigator.getInstance()
            .forward("rn://personalcenter/personalcenter.jsbundle/PCPassword")
    }
}
