/*
 * Sends a POST to the reset-password path and suspends until the reply is parsed into BaseData.
 * The request is built on an OSNetWork.Config: the biz fields are set first, then
 * initRequestConfig runs, and the Config's requestUrl, requestHeader and requestParams feed the
 * gaClient.post call inside suspendCoroutine. The reply's code goes through tokenLostState, which
 * chooses between returning the data, failing and jumping to login, or handing over to the special
 * lost-token login flow.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.partner.framework.model.BaseData
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.isNetworkAvailable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal suspend fun resetPwdBaseData(
    resetParams: HashMap<String, Any>,
    extraHeader: HashMap<String, String>
): BaseData {
    return OSNetWork.Config<Any>().run {
        //设置请求类型
        bizType = OSNetWork.RequestType.POST
        //设置请求url
        bizUrl = NetMethod.getNessauUrl()
        //请求参数
        bizMapParams = resetParams
        //设置请求前缀
        bizPrefix = "/osApp/resetPwd"
        bizHeader = extraHeader
        // Called only after every biz field above is set, so the request values read below reflect
        // them.
        initRequestConfig()
        // The block runs right away on the caller's thread, and post returns the body directly, so
        // the network call happens on whatever thread the caller suspends from.
        suspendCoroutine<BaseData> { continuation ->
            try {
                if (!isNetworkAvailable()) {
                    continuation.resumeWithException(NetException("-3", "啊哦，网络不太顺畅哦~"))
                } else {
                    // If gaClient is null, result is null and the empty-result branch below fails
                    // with code -1.
                    val result = gaClient?.post(
                        requestUrl,
                        requestHeader,
                        requestParams
                    )
                    if (result.isNullOrEmpty()) {
                        continuation.resumeWithException(NetException("-1", "数据异常"))
                    } else {
                        // A malformed body makes Gson throw; the catch below then fails the call
                        // with that exception.
                        val baseData = GsonUtil.gson().fromJson(result, BaseData::class.java)
                        val code = baseData.code
                        val message = baseData.message
                        // Only states 0 and 1 resume the call; state 2 hands over to the login page
                        when (tokenLostState(baseData.code)) {
                            0 -> {
                                continuation.resume(baseData)
                            }
                            1 -> {
                                continuation.resumeWithException(NetException(code, message, 1))
                                jumpToLogin()
                            }
                            2 -> {
                                jumpToLoginWithSpecLostToken(code, message)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                continuation.resumeWithException(e)
            }
        }
    }
}
