/*
 * Adapts GAHttpListener callbacks to a coroutine. mfaLoginData creates it with the expected type
 * and its continuation, and whichever callback the client fires resumes that continuation.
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

class MfaLoginListener<T>(
    private val type: Type,
    private val continuation: Continuation<T>
) : GAHttpListener<Any>() {

    /**
     * Assigns the inherited genericityType at construction, before any callback can run.
     */
    init {
        genericityType = type
    }

    override fun onLoading() {

    }

    override fun onSuccess(t: Any?) {
        // The cast to T is unchecked because of erasure, so a value of the wrong type fails only
        // where the caller uses it.
        continuation.resumeWith(kotlin.Result.success(t as T))
    }

    override fun onError(code: String, msg: String?) {
        // In every branch a null message becomes an empty string.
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
