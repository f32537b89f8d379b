/*
 * Connects a coroutine to a GAHttpListener callback for login verification. The constructor stores
 * the response Type in genericityType and keeps the Continuation to resume. A success resumes it
 * directly. An error is sorted by tokenLostState into a plain NetException, a NetException
 * followed by login, or a lost-token login jump.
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

class VerifyLoginSyncListener(private val type: Type, private val continuation: Continuation<Any?>) : GAHttpListener<Any?>() {

    init {
        genericityType = type
    }

    override fun onLoading() {
    }

    /**
     * The expression body returns Unit from resume, which matches the override's signature.
     */
    override fun onSuccess(response: Any?) = continuation.resume(response)

    override fun onError(code: String, msg: String?) {
        when (tokenLostState(code)) {
            // State 0 only fails the caller, with a null message replaced by an empty string.
            0 -> continuation.resumeWithException(NetException(code, msg ?: "", 0))
            1 -> {
                continuation.resumeWithException(NetException(code, msg ?: "", 1))
                jumpToLogin()
            }
            2 -> jumpToLoginWithSpecLostToken(code, msg ?: "")
        }
    }
}
