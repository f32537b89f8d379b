/*
 * Bridges a GAHttpListener to a suspended coroutine. The given Type becomes genericityType at
 * construction. Success resumes with the parsed value, and errors are sorted by tokenLostState
 * into a plain failure, a failure followed by a login jump, or the lost-token login handoff.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState

import java.lang.reflect.Type

import kotlin.coroutines.Continuation

class VerifyUserPassStateListener(
    private val type: Type,
    private val continuation: Continuation<Any?>
) : GAHttpListener<Any>() {

    init {
        genericityType = type
    }

    override fun onSuccess(t: Any?) {
        continuation.resumeWith(Result.success(t))
    }

    override fun onError(code: String, msg: String?) {
        when (tokenLostState(code)) {
            // The third NetException argument mirrors the state, 0 here and 1 below, so callers
            // can tell an ordinary error from a token loss.
            0 -> {
                continuation.resumeWith(Result.failure(NetException(code, msg ?: "", 0)))
            }
            1 -> {
                continuation.resumeWith(Result.failure(NetException(code, msg ?: "", 1)))
                jumpToLogin()
            }
            2 -> {
                jumpToLoginWithSpecLostToken(code, msg ?: "")
            }
        }
    }

    override fun onLoading() {
    }
}
