/*
 * Adapts the GAHttpListener callback of the checkAppLoginStatus request to a suspended coroutine.
 * onSuccess resumes the continuation with the received value, while onError routes the error code
 * through tokenLostState. The Type passed in is set on the base listener during construction, so
 * it is in place before any callback arrives.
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
 * checkAppLoginStatus 请求回调，结果交给协程
 *
 * @param type 类型
 * @param continuation Continuation协程
 */
class CheckAppLoginStatusListener(val type: Type, val continuation: Continuation<Any?>): GAHttpListener<Any?>() {

    init {
        genericityType = type
    }

    override fun onSuccess(t: Any?) {
        continuation.resume(t)
    }

    override fun onError(errorCode: String, message: String?) {
        // State 0 fails the coroutine, 1 fails it and then opens login, and 2 only triggers the
        // lost-token login jump with the code and message.
        when(tokenLostState(errorCode)){
            0->{
                continuation.resumeWithException(NetException(errorCode, message?: "", 0))
            }
            //抛出异常后跳转登录
            1->{
                continuation.resumeWithException(NetException(errorCode, message?: "", 1))
                jumpToLogin()
            }
            //按特定失效 token 跳转登录
            2->{
                jumpToLoginWithSpecLostToken(errorCode, message?: "")
            }
        }
    }

    override fun onLoading() {
    }

}
