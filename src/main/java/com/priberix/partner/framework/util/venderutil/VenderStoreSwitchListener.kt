/*
 * Turns a GAHttpListener into a suspension point: onSuccess resumes the continuation with the
 * result. onError, depending on tokenLostState, resumes it with a NetException, jumps to login, or
 * both.
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState
import java.lang.reflect.Type
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class VenderStoreSwitchListener(private val type: Type, private val continuation: Continuation<Any>) : GAHttpListener<Any>() {
    init {
        genericityType = type
    }

    override fun onError(code: String, msg: String?) {
        // States 0 and 1 both pass the state as the NetException's last argument, and a null
        // message becomes an empty string.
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

    override fun onSuccess(t: Any) {
        continuation.resume(t)
    }

}
