/*
 * Lets a coroutine await a GAHttpListener request. The caller passes the expected response Type
 * and its suspended Continuation. Success resumes it with the response. Errors are classified by
 * tokenLostState and either fail it with a NetException, fail it and then open login, or only open
 * the special lost-token login.
 */
package com.priberix.partner.platform.page.home

import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState
import java.lang.reflect.Type
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ExecuteSyncListener(private val type: Type, private val continuation: Continuation<Any?>) : GAHttpListener<Any?>() {

    init {
        // The base listener's genericityType is assigned during construction, before any callback
        // can fire.
        genericityType = type
    }

    override fun onLoading() {
    }

    override fun onSuccess(response: Any?) {
        continuation.resume(response)
    }

    override fun onError(code: String, msg: String?) {
        when (tokenLostState(code)) {
            // A null message becomes an empty string, and the NetException carries the same state
            // number.
            0 -> continuation.resumeWithException(NetException(code, msg ?: "", 0))
            1 -> {
                // The caller's coroutine is failed before the login screen is launched.
                continuation.resumeWithException(NetException(code, msg ?: "", 1))
                jumpToLogin()
            }
            2 -> jumpToLoginWithSpecLostToken(code, msg ?: "")
        }
    }
}
