/*
 * Turns a GAHttpListener callback into a coroutine result. Success resumes the continuation with
 * the response data. Errors are sorted by tokenLostState into three cases: resume with a
 * NetException, resume with a NetException and then jump to login, or hand off to
 * jumpToLoginWithSpecLostToken.
 */
package com.priberix.partner.platform.utils

import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState

import java.lang.reflect.Type

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * @description: 切换业务角色监听器
 */
class SwitchBizSubTypeListener(private val type: Type, private val continuation: Continuation<Any?>) :
    GAHttpListener<Any?>() {

    /**
     * Sets the base listener's genericityType to the given type before any callback can run.
     */
    init {
        genericityType = type
    }

    override fun onError(code: String, msg: String?) {
        when (tokenLostState(code)) {
            // The third NetException argument matches the branch taken, 0 here and 1 below, and a
            // null message becomes an empty string.
            0 -> {
                //非本地拦截的异常
                continuation.resumeWithException(NetException(code, msg ?: "", 0))
            }
            1 -> {
                //token失效
                continuation.resumeWithException(NetException(code, msg ?: "", 1))
                // The login jump runs only after the continuation has been resumed with the
                // exception.
                jumpToLogin()
            }
            2 -> {
                jumpToLoginWithSpecLostToken(
                    code,
                    msg ?: ""
                )
            }
        }
    }

    override fun onLoading() {

    }

    override fun onSuccess(data: Any?) {
        continuation.resume(data)
    }

}
