/*
 * Bridges GAHttpListener callbacks to a suspended coroutine: success resumes the continuation with
 * the data, and errors are routed by tokenLostState.
 */
package com.priberix.partner.framework.network.bizrequest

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
 * @description 扩展网络请求
 */
class UserCashRegisterRightListener(type: Type, private val continuation: Continuation<Any?>) :
    GAHttpListener<Any>() {
    init {
        genericityType = type
    }

    override fun onError(code: String, msg: String?) {
        // States 0 and 1 resume with a NetException carrying that state and the message, which is
        // empty if null; state 1 also calls jumpToLogin after resuming; state 2 only calls
        // jumpToLoginWithSpecLostToken.
        when (tokenLostState(code)) {
            0 -> continuation.resumeWithException(NetException(code, msg ?: "", 0))
            1 -> {
                continuation.resumeWithException(NetException(code, msg ?: "", 1))
                jumpToLogin()
            }
            2 -> jumpToLoginWithSpecLostToken(code, msg ?: "")
        }
    }

    override fun onLoading() {
    }

    override fun onSuccess(data: Any?) {
        continuation.resume(data)
    }
}
