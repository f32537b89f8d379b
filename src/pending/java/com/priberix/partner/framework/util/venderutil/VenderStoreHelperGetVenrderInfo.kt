/*
 * Fetches a vendor's base info by posting jsonParams to the Open endpoint under a fixed biz code,
 * and suspends until a branch resumes the coroutine. The type reported by typeLiteral picks one of
 * three branches: a synchronous post returning the raw string, a synchronous post decoded into
 * BaseData, or a post resumed from listener callbacks. The result is then parsed as JSON, and its
 * model object is returned only for code "10000".
 */
package com.priberix.partner.framework.util.venderutil

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.partner.framework.model.BaseData
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.TypeLiteral
import com.priberix.partner.framework.util.isNetworkAvailable

import java.util.HashMap

import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject

internal suspend fun getVenrderInfo(jsonParams: HashMap<String, Any>): JSONObject? {
    // initRequestConfig runs after every setter and before the branches read getRequestUrl,
    // getRequestHeader and getRequestParams.
    val config = OSNetWork.Config<String>()
    config.setBizType(OSNetWork.RequestType.POST)
    config.setBizUrl(NetMethod.Open.getUrl())
    config.setBizCode("oop-dubbo-api-VenderInfoServiceForCache-queryVenderBaseInfoById")
    config.setBizMapParams(jsonParams)
    config.initRequestConfig()
    val typeLiteral = object : TypeLiteral<String>() {}
    // The branch depends only on typeLiteral.getType(). It is compared with String::class.java and
    // then with BaseData::class.java, and any other type falls to the callback branch.
    val methodResult = when (typeLiteral.getType()) {
        String::class.java -> suspendCoroutine<String> { continuation ->
            try {
                // With no network, the coroutine resumes at once with a NetException coded "-3"
                // and the post is skipped.
                if (!isNetworkAvailable()) {
                    continuation.resumeWithException(NetException("-3", "啊哦，网络不太顺畅哦~"))
                    return@suspendCoroutine
                }
                val result = config.gaClient?.post(config.getRequestUrl(), config.getRequestHeader(), config.getRequestParams())
                // A null gaClient also yields a null result here, so both that case and an empty
                // body end as NetException "-1".
                if (result.isNullOrEmpty()) {
                    continuation.resumeWithException(NetException("-1", "数据异常"))
                } else {
                    continuation.resumeWith(Result.success(result))
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
                continuation.resumeWithException(ex)
            }
        }
        BaseData::class.java -> suspendCoroutine<String> { continuation ->
            try {
                if (!isNetworkAvailable()) {
                    continuation.resumeWithException(NetException("-3", "啊哦，网络不太顺畅哦~"))
                    return@suspendCoroutine
                }

                val result = config.gaClient?.post(config.getRequestUrl(), config.getRequestHeader(), config.getRequestParams())
                if (result.isNullOrEmpty()) {
                    continuation.resumeWithException(NetException("-1", "数据异常"))
                    return@suspendCoroutine
                }

                // The body is decoded into BaseData, and its code is classified by tokenLostState.
                // 0 resumes with the decoded value. 1 resumes with a NetException flagged 1 and
                // then calls jumpToLogin. 2 passes the code and message to
                // jumpToLoginWithSpecLostToken.
                val baseData = GsonUtil.gson().fromJson(result, BaseData::class.java)
                val code = baseData.code
                val msg = baseData.message
                when (tokenLostState(baseData.code)) {
                    0 -> continuation.resumeWith(Result.success(baseData as String))
                    1 -> {
                        continuation.resumeWithException(NetException(code, msg, 1))
                        jumpToLogin()
                    }
                    2 -> jumpToLoginWithSpecLostToken(code, msg)
                }
            } catch (ex: Throwable) {
                // Any throwable from the post or the decoding is printed and passed to the caller
                // through the continuation.
                ex.printStackTrace()
                continuation.resumeWithException(ex)

            }
        }
        else -> suspendCoroutine<Any?> { continuation ->
            try {
                if (!isNetworkAvailable()) {
                    continuation.resumeWithException(NetException("-3", "啊哦，网络不太顺畅哦~"))
                    return@suspendCoroutine
                }
                // Here the post receives a GAHttpListener whose callbacks resume the continuation
                // and whose genericityType is set from typeLiteral in its init.
                config.gaClient?.post(config.getRequestUrl(), config.getRequestHeader(), config.getRequestParams(), object : GAHttpListener<Any>() {

                    override fun onSuccess(t: Any?) {
                        continuation.resumeWith(Result.success(t))
                    }

                    override fun onError(code: String, msg: String?) {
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
                        genericityType = typeLiteral.getType()
                    }
                })
            } catch (ex: Throwable) {
                // Only this branch also reports the caught throwable to CollectionTryCatchInfo
                // before resuming with it.
                CollectionTryCatchInfo.collectCatchException(ex)
                ex.printStackTrace()
                continuation.resumeWithException(ex)
            }
        }
    }
    // The branch result is treated as a JSON string. For example, {"code":"10000","model":{...}}
    // returns the model object, while code "500", a missing code, or a missing model returns null.
    val resultStr = methodResult as String
    val resultJSONObject = JSONObject(resultStr)
    return if (resultJSONObject.optString("code", "") == "10000") resultJSONObject.optJSONObject("model") else null
}
