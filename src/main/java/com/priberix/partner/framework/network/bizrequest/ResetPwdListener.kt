/*
 * Turns GAHttpListener callbacks into a coroutine resumption for a caller that supplies the
 * expected response type and its continuation.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState

import java.lang.reflect.Type

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class ResetPwdListener<T>(
    private val type: Type,
    private val continuation: Continuation<T>
) : GAHttpListener<Any>() {

    init {
        // Hands the requested type to the inherited genericityType field when the listener is
        // built.
        genericityType = type
    }

    override fun onLoading() {

    }

    override fun onSuccess(t: Any?) {
        // This is an unchecked cast to T under erasure, so a wrong type fails later, at the
        // caller's use.
        continuation.resumeWith(kotlin.Result.success(t as T))
    }

    override fun onError(code: String, msg: String?) {
        // States 0 and 1 fail with a NetException carrying that state, and 1 then calls
        // jumpToLogin. State 2 only calls jumpToLoginWithSpecLostToken.
        when (tokenLostState(code)) {
            0 -> {
                continuation.resumeWithException(
                    NetException(code, msg ?: "", 0)
                )
            }
            1 -> {
                continuation.resumeWithException(
                    NetException(code, msg ?: "", 1)
                )
                jumpToLogin()

            }
            2 -> {
                jumpToLoginWithSpecLostToken(code, msg ?: "")

            }
        }
    }
}
