/*
 * When user info arrives, it is saved into the BizInfoManager singleton and cookies are refreshed
 * with LOGIN_UPDATE. A null UserInfo leaves both untouched.
 */
package com.priberix.partner.platform.page.home

import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils

internal object UpdateUserInfoCallback : (UserInfo?) -> Unit {
    override fun invoke(userInfo: UserInfo?) {
        if (userInfo != null) {
            BizInfoManager.getInstance().userInfo = userInfo
            BizInfoManager.getInstance().updateCookies(BizUtils.UpdateLightType.LOGIN_UPDATE)
        }
    }
}
