/*
 * Checks whether the login has become invalid. It fetches the user record synchronously, stores it
 * and refreshes cookies. Unless the token was reported lost, it then asks UserAccount for the
 * password-verification state. Both results go into the two caller-owned BooleanRefs, so the
 * caller can read each flag after verify returns.
 */
package com.priberix.partner.platform.page.home

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.bizrequest.UserAccount
import com.priberix.partner.framework.network.isTokenLostWithState
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import kotlin.jvm.internal.Ref

/**
 * @description: 校验登录失效
 */
class VerifyLoginInvalidated(
    private val getUserTokenLost: Ref.BooleanRef,private val userVerifyException: Ref.BooleanRef,
                             private val screen:HomeScreen) {

      suspend fun verify(): Boolean {
        try {
            BizInfoManager.getInstance()
                        .setUserInfo(
                            OSNetWork.postSync<UserInfo> {
                                bizUrl = NetMethod.nessauUrl
                                bizPrefix = "/osApp/v1/getUser"
                            }
                        )
                    BizInfoManager.getInstance().updateCookies(BizUtils.UpdateLightType.LOGIN_UPDATE)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Other failures are only logged and leave the flag unchanged, so the password
                    // check below still runs.
                    if (e is NetException && isTokenLostWithState(e.state)) {
                        getUserTokenLost.element = true
                    }
                }
                // The ref may already be true from an earlier call, which also skips the check.
                if (getUserTokenLost.element) {
                   return userVerifyException.element
                }else{
                    try {
                        userVerifyException.element =UserAccount.verifyUserPassState(screen.context)
                    } catch (e: NetException) {
                        CollectionTryCatchInfo.collectCatchException(e)
                        e.printStackTrace()
                    }
                }
                return userVerifyException.element
    }
}
