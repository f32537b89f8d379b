/*
 * Turns incoming push payload maps into JSON for MsgProcessor, and binds or unbinds the device's
 * stored push client id to the user's alias through a POST to NetMethod.Open.url. The no-argument
 * registerPush and unRegisterPush launch fire-and-forget coroutines on Main, which read the client
 * id from storage on IO and then send the request. Each request wraps the GAHttpListener callback
 * in suspendCoroutine, so the coroutine waits for the server reply. Every exception is caught and
 * collected inside the request functions, so callers never see a failure.
 */
package com.priberix.partner.platform.push

import android.text.TextUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.network.NetException
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.network.generateJsonParams
import com.priberix.partner.framework.network.jumpToLogin
import com.priberix.partner.framework.network.jumpToLoginWithSpecLostToken
import com.priberix.partner.framework.network.tokenLostState
import com.priberix.partner.framework.push.DMPushManager
import com.priberix.partner.framework.util.TypeLiteral
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.isNetworkAvailable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PushMessageHelper {

    /**
     * An empty map yields an empty JSONObject, which is dropped instead of being handed to
     * MsgProcessor.
     */
    fun receivePushMessage(pushMessage: Map<String, Any?>) {
        format2RealMsg(pushMessage).let {
            if (it.length() == 0) {
                return@let
            }
            MsgProcessor.handleMessage(it)
        }
    }

    private fun format2RealMsg(message: Map<out Any?, Any?>): JSONObject {
        return JSONObject(message)
    }

    fun registerPush() {
        // GlobalScope ties the work to no lifecycle. Binding happens only when checkUserInfo finds
        // user info, and otherwise nothing is sent.
        GlobalScope.launch(Dispatchers.Main) {
            if (checkUserInfo()) {
                bindPush()
            }
        }
    }

    /**
     * Unlike registerPush, this sends no matter whether user info is present.
     */
    fun unRegisterPush() {
        GlobalScope.launch(Dispatchers.Main) {
            unBindPush()
        }
    }

    /**
     * A null client id skips the request. An empty one is still sent, because getPushClientId
     * returns it unchanged.
     */
    internal suspend fun bindPush() {
        getPushClientId()?.run {
            try {
                registerPush(this)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * An empty client id reaches unRegisterPush and selects the unBindAliasAll code there.
     */
    suspend fun unBindPush() {
        getPushClientId()?.let {
            unRegisterPush(it)
        }
    }

    /**
     * Sent as "appId" in both the bind and unbind requests.
     */
    const val XinGeAppID = 21

    suspend fun unRegisterPush(pushClientId: String) {
        try {
            // The alias below is read from "userId" in these params. If the key is missing,
            // JSONObject.get throws JSONException, and a non-String value throws
            // ClassCastException. Both end in the catch at the bottom.
            val bizParams = generateJsonParams()
            bizParams.put("appId", XinGeAppID)
            bizParams.put("clientId", pushClientId)
            bizParams.put("alias", bizParams.get("userId") as String)
            // An empty clientId removes every binding of the alias
            val bizCode = if (pushClientId.isNotEmpty()) {
                "priberix_push_service-GexinAliasService-unBindAlias"
            } else {
                "priberix_push_service-GexinAliasService-unBindAliasAll"
            }


            val bgnConfig = OSNetWork.Config<JSONObject>().apply {
                bizType = OSNetWork.RequestType.POST
                bizUrl =
                    NetMethod.Open.url
                this.bizCode = bizCode
                bizJsonParams = bizParams
            }

            // Runs after the fields above are set and before requestUrl, requestHeader and
            // requestParams are read for the post.
            bgnConfig.initRequestConfig()

            // The anonymous subclass captures JSONObject as a runtime type, which is handed to the
            // listener's genericityType.
            val type = object : TypeLiteral<JSONObject>() {}.type
            // Suspends until a listener callback resumes it. The response value is discarded.
            suspendCoroutine<Any?> { cont ->
                try {
                    // When offline, fails at once with code "-3" and sends no request.
                    if (!isNetworkAvailable()) {
                        cont.resumeWithException(NetException("-3", "啊哦，网络不太顺畅哦~"))
                        return@suspendCoroutine
                    }
                    bgnConfig.gaClient?.post(
                        bgnConfig.requestUrl,
                        bgnConfig.requestHeader,
                        bgnConfig.requestParams,
                        object : GAHttpListener<Any?>() {

                            init {
                                genericityType = type
                            }

                            override fun onLoading() {}

                            override fun onError(code: String, msg: String?) {
                                // tokenLostState sorts the error code: 0 fails the call, 1 fails
                                // it and opens login, 2 only calls jumpToLoginWithSpecLostToken.
                                when (tokenLostState(code)) {
                                    0 -> cont.resumeWithException(
                                        NetException(
                                            code,
                                            msg ?: "",
                                            0
                                        )
                                    )

                                    1 -> {
                                        cont.resumeWithException(
                                            NetException(
                                                code,
                                                msg ?: "",
                                                1
                                            )
                                        )
                                        // resumeWithException only schedules the caller's
                                        // continuation, so this login jump still runs inside the
                                        // callback.
                                        jumpToLogin()
                                    }

                                    2 -> {
                                        jumpToLoginWithSpecLostToken(code, msg ?: "")
                                    }
                                }
                            }

                            override fun onSuccess(t: Any?) {
                                cont.resume(t)
                            }
                        })
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    cont.resumeWithException(throwable)
                }
            }
        } catch (e: Exception) {
            // Every exception is collected here, but only NetException is printed. Nothing is
            // rethrown.
            CollectionTryCatchInfo.collectCatchException(e)
            when (e) {
                is NetException -> {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Follows the same request and error flow as unRegisterPush but always uses one bizCode, even
     * for an empty client id.
     */
    private suspend fun registerPush(pushClientId: String) {
        try {
            val bizParams = generateJsonParams()
            bizParams.put(
                "appId",
                XinGeAppID
            )
            bizParams.put(
                "clientId",
                pushClientId
            )
            // Same "userId" lookup as in unRegisterPush: a missing or non-String value fails into
            // the catch below.
            bizParams.put("alias", bizParams.get("userId") as String)
            val bizCode = "priberix_push_service-GexinAliasService-forceBindAlias"


            val bgnConfig = OSNetWork.Config<JSONObject>().apply {
                bizType = OSNetWork.RequestType.POST
                bizUrl =
                    NetMethod.Open.url
                this.bizCode = bizCode
                bizJsonParams = bizParams
            }

            bgnConfig.initRequestConfig()

            val type = object : TypeLiteral<JSONObject>() {}.type
            suspendCoroutine<Any?> { cont ->
                try {
                    if (!isNetworkAvailable()) {
                        cont.resumeWithException(NetException("-3", "啊哦，网络不太顺畅哦~"))
                        return@suspendCoroutine
                    }
                    bgnConfig.gaClient?.post(
                        bgnConfig.requestUrl,
                        bgnConfig.requestHeader,
                        bgnConfig.requestParams,
                        object : GAHttpListener<Any?>() {

                            init {
                                genericityType = type
                            }

                            override fun onLoading() {}

                            override fun onError(code: String, msg: String?) {
                                when (tokenLostState(code)) {
                                    0 -> cont.resumeWithException(
                                        NetException(
                                            code,
                                            msg ?: "",
                                            0
                                        )
                                    )

                                    1 -> {
                                        cont.resumeWithException(
                                            NetException(
                                                code,
                                                msg ?: "",
                                                1
                                            )
                                        )
                                        jumpToLogin()
                                    }

                                    2 -> {
                                        jumpToLoginWithSpecLostToken(code, msg ?: "")
                                    }
                                }
                            }

                            override fun onSuccess(t: Any?) {
                                cont.resume(t)
                            }
                        })
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    cont.resumeWithException(throwable)
                }
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            when (e) {
                is NetException -> {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The storage read runs on IO, and the result is returned on the caller's dispatcher. A null
     * or empty id also starts DMPushManager.initPush, and the value is still returned as read. For
     * example, "" comes back as "" and still triggers a bind or unbind-all, while null makes both
     * callers skip.
     */
    private suspend fun getPushClientId(): String? {
        return withContext(Dispatchers.IO) {
            GAStorage.getInstance().get("ge_tui_client_id")
        }.apply {
            // No client id yet: the push channel has not been initialised
            if (TextUtils.isEmpty(this)) {
                DMPushManager.initPush()
            }
        }
    }

    /**
     * True whenever BizUtils returns non-null user info. registerPush relies on it to decide
     * whether to bind.
     */
    fun checkUserInfo(): Boolean {
        return BizUtils.getUserInfo() != null
    }

}
