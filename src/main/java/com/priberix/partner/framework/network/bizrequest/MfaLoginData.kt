/*
 * Sends the login POST and suspends until it yields a BaseData or an exception. A Config is filled
 * with the base URL, path, caller params and optional headers, then initialized, and the type from
 * MfaLoginTypeToken picks how the send is done. The String or BaseData class sends synchronously
 * and resumes inside the block. Any other type sends with an MfaLoginListener, which resumes the
 * coroutine from its callbacks. Each branch checks connectivity first and passes caught throwables
 * through the continuation instead of throwing them.
 */
package com.priberix.partner.framework.network.bizrequest

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.model.BaseData
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.isNetworkAvailable

import java.util.HashMap

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Posts the login with the given params and extra headers (none when null).
 */
suspend fun mfaLoginData(params: HashMap<String, Any>,
                         extraHeaders: HashMap<String, String>?): BaseData {
    val config = OSNetWork.Config<BaseData>()
    config.bizType = OSNetWork.RequestType.POST
    config.bizUrl = NetMethod.nessauUrl
    config.bizHeader = extraHeaders
    config.bizMapParams = params
    config.bizPrefix = "/osApp/v2/login"
    // This must run after every biz field above is set, because the branches below read
    // requestUrl, requestHeader and requestParams from config.
    config.initRequestConfig()

    // The response type decides whether the raw body, the parsed BaseData or the async listener is used
    val type = MfaLoginTypeToken().type
    // The match compares by equality against Class objects. A plain class can match one of the
    // first two branches, while a parameterized or other Type falls through to the listener
    // branch.
    return when (type) {
        String::class.java -> suspendCoroutine { cont ->
            try {
                // No request is attempted offline; the caller gets a NetException with code "-3"
                // instead.
                if (!isNetworkAvailable()) {
                    cont.resumeWithException(NetException("-3",
                        "\u554a\u54e6\uff0c\u7f51\u7edc\u4e0d\u592a\u987a\u7545\u54e6~"))
                } else {
                    val response = config.gaClient?.post(config.requestUrl, config.requestHeader,
                        config.requestParams)
                    // Null here covers both a missing gaClient, since ?. short-circuits, and an
                    // absent body. An empty string is treated the same way, and all of these fail
                    // with code "-1".
                    if (response.isNullOrEmpty()) {
                        cont.resumeWithException(NetException("-1", "\u6570\u636e\u5f02\u5e38"))
                    } else {
                        cont.resume(response as BaseData)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                cont.resumeWithException(e)
            }
        }
        BaseData::class.java -> suspendCoroutine { cont ->
            try {
                if (!isNetworkAvailable()) {
                    cont.resumeWithException(NetException("-3",
                        "\u554a\u54e6\uff0c\u7f51\u7edc\u4e0d\u592a\u987a\u7545\u54e6~"))
                } else {
                    val response = config.gaClient?.post(config.requestUrl, config.requestHeader,
                        config.requestParams)
                    if (response.isNullOrEmpty()) {
                        cont.resumeWithException(NetException("-1", "\u6570\u636e\u5f02\u5e38"))
                    } else {
                        // Malformed JSON throws inside the try, so it reaches the catch below and
                        // is delivered through the continuation.
                        val data = GsonUtil.gson().fromJson(response, BaseData::class.java)
                        val code = data.code
                        val message = data.message
                        // State 0 returns the parsed data. State 1 fails with a NetException
                        // flagged 1 and then calls jumpToLogin. State 2 hands the code and message
                        // to jumpToLoginWithSpecLostToken.
                        when (tokenLostState(data.code)) {
                            0 -> cont.resume(data)
                            1 -> {
                                cont.resumeWithException(NetException(code, message, 1))
                                jumpToLogin()
                            }
                            2 -> jumpToLoginWithSpecLostToken(code, message)
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                cont.resumeWithException(e)
            }
        }
        else -> suspendCoroutine { cont ->
            try {
                if (!isNetworkAvailable()) {
                    cont.resumeWithException(NetException("-3",
                        "\u554a\u54e6\uff0c\u7f51\u7edc\u4e0d\u592a\u987a\u7545\u54e6~"))
                } else {
                    // The listener carries the type and the continuation, so the coroutine stays
                    // suspended until the client invokes onSuccess or onError.
                    val listener = MfaLoginListener(type, cont)
                    config.gaClient?.post(config.requestUrl, config.requestHeader,
                        config.requestParams, listener)
                }
            } catch (e: Throwable) {
                // Only this branch also reports the throwable to CollectionTryCatchInfo before
                // printing it and resuming with it.
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
                cont.resumeWithException(e)
            }
        }
    }
}
