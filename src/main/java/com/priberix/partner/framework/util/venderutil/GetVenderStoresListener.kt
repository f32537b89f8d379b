/*
 * Adapts a GAHttpListener callback to a suspended coroutine, with the same handling as
 * CheckAppLoginStatusListener. A success resumes with the parsed value, and onError branches on
 * tokenLostState(code). The constructor's type is assigned to genericityType in init, when the
 * listener is built.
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

class GetVenderStoresListener constructor(private val type: Type, private val continuation: Continuation<Any?>) : GAHttpListener<Any>() {

    override fun onSuccess(t: Any?) {
        continuation.resumeWith(Result.success(t))
    }

    override fun onError(code: String, msg: String?) {
        when (tokenLostState(code)) {
            // A missing message becomes an empty string, so NetException always receives non-null
            // text.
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
