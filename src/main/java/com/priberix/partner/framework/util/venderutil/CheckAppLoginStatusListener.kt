/*
 * Bridges a callback-style GAHttpListener to a suspended coroutine. onSuccess resumes the
 * continuation with the parsed value, and onError routes the error code through tokenLostState to
 * either an exception or a login redirect. The type passed to the constructor is copied into
 * genericityType during init, which sets the type the base listener works with.
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState

import java.lang.reflect.Type

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class CheckAppLoginStatusListener constructor(private val type: Type,
                                              private val continuation: Continuation<Any?>) : GAHttpListener<Any>() {

    override fun onSuccess(t: Any?) {
        continuation.resumeWith(Result.success(t))
    }

    override fun onError(code: String, msg: String?) {
        // Case 1 resumes with the exception before calling jumpToLogin, so the caller receives the
        // failure first.
        when (tokenLostState(code)) {
            0 -> continuation.resumeWithException(NetException(code, msg
                    ?: "", 0))
            1 -> {
                continuation.resumeWithException(NetException(code, msg
                        ?: "", 1))
                jumpToLogin()
            }
            2 -> jumpToLoginWithSpecLostToken(code, msg ?: "")
        }
    }

    override fun onLoading() {
    }

    init {
        genericityType = type
    }
}
