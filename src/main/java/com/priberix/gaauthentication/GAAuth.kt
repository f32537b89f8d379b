/*
 * Keeps, per appId, the AuthInfo from the server in authInfos, an in-memory map, and a persisted
 * "true" flag in GAStorage. config posts for the info and then either stores it at once (flag
 * already set) or shows AuthDialog on the main thread, whose agree button calls authorize. Only a
 * successful authorize sets the flag and fills the map. canNotUse, isAladdinApi and
 * invokeAladdinApi only read authInfos, so in a new process each app needs config again before its
 * calls pass. Failures reach callbacks as maps of code and message.
 */
package com.priberix.gaauthentication

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.priberix.gaauthentication.callback.AuthCallback
import com.priberix.gaauthentication.callback.UserOperateCallback
import com.priberix.gaauthentication.data.AuthInfo
import com.priberix.gaauthentication.network.api.Url
import com.priberix.gaauthentication.ui.AuthDialog
import com.priberix.ganetwork.GAHttpClient
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.garouter.navigator.GANavigator
import com.priberix.gastorage.GAStorage
import java.util.HashMap

/**
 * Authorisation of outside apps (H5 pages of other parties) for the app's bridge APIs: config
 * fetches what an app asks for and lets the user grant it; canNotUse then tells whether a call
 * is allowed, and server-side ("aladdin") APIs are called through invokeAladdinApi.
 */
object GAAuth {

    /**
     * Codes put in the "code" of error maps; CODE_NETWORK is used when the HTTP layer gives no
     * code.
     */
    const val CODE_NOT_AUTHORIZED = "6001"
    const val CODE_NO_PERMISSION = "6003"
    const val CODE_NETWORK = "-1"

    private const val URL_AUTH_INFO = "authInfo"
    private const val URL_AUTHORIZE = "authorize"
    /**
     * Prefixed to appId to form the storage key, e.g. appId "a1" gives "ga_auth_granted_a1", set
     * to "true" by a successful authorize.
     */
    private const val KEY_GRANTED = "ga_auth_granted_"

    private val gson = Gson()
    private var domain = ""
    private val authInfos = HashMap<String, AuthInfo>()

    /** A set domain replaces the built-in auth hosts (see Url). */
    val globalDomain: String
        get() = domain

    var release = true

    @JvmStatic
    fun setGlobalDomain(url: String?) {
        domain = url ?: ""
    }

    /**
     * Fetches what appId asks to use; when the user granted it before, granted is called at
     * once, else the authorisation dialog asks the user.
     */
    fun config(accessToken: String, appId: String, context: Context, callback: UserOperateCallback) {
        // The request body is these two values as JSON; no extra headers are sent.
        val params = hashMapOf("accessToken" to accessToken, "appId" to appId)
        GAHttpClient.getHttpClient().post(Url.getUrl(URL_AUTH_INFO), HashMap(), gson.toJson(params),
            object : GAHttpListener<AuthInfo?>() {
                override fun onLoading() {}

                override fun onSuccess(data: AuthInfo?) {
                    if (data == null) {
                        callback.failed(error(CODE_NOT_AUTHORIZED, "授权信息为空"))
                        return
                    }
                    // Any stored value other than "true", including none, leads to the dialog.
                    if (GAStorage.getInstance()[KEY_GRANTED + appId] == "true") {
                        authInfos[appId] = data
                        callback.granted(appId)
                    } else {
                        // Views must be built on the main thread, so the dialog is posted there;
                        // the granted path calls back on the listener's thread.
                        Handler(Looper.getMainLooper()).post { showDialog(context, accessToken, appId, data, callback) }
                    }
                }

                override fun onError(code: String?, msg: String?) {
                    callback.failed(error(code ?: CODE_NETWORK, msg ?: ""))
                }
            })
    }

    private fun showDialog(context: Context, accessToken: String, appId: String, info: AuthInfo, callback: UserOperateCallback) {
        val dialog = AuthDialog(context)
        // One line per API, each desc after a space: descs "Scan" and "Pay" give " Scan\n Pay".
        dialog.brandName(info.foreignAppName)
            .iconUrl(info.foreignAppIcon)
            .content(info.apis.joinToString("\n") { " " + it.desc })
            .setShowProtocal(object : AuthDialog.ShowPotocalClick {
                override fun showPotocal(title: String, url: String) {
                    GANavigator.getInstance()?.forward(url)
                }
            })
            .setProtocalContent(info.protocols)
            .setAgreeClick(object : AuthDialog.AgreeClick {
                override fun agree() {
                    // Agree leaves the dialog open; authorize dismisses it only on success, so
                    // after a failure it stays shown.
                    authorize(accessToken, appId, info, dialog, callback)
                }
            })
            .setRefuseClick(object : AuthDialog.RefuseClick {
                override fun refuse() {
                    // Nothing is stored on refusal, so the next config asks again.
                    callback.refused(appId)
                }
            })
        dialog.show()
    }

    private fun authorize(accessToken: String, appId: String, info: AuthInfo, dialog: AuthDialog, callback: UserOperateCallback) {
        val params = hashMapOf("accessToken" to accessToken, "appId" to appId)
        GAHttpClient.getHttpClient().post(Url.getUrl(URL_AUTHORIZE), HashMap(), gson.toJson(params),
            object : GAHttpListener<Any?>() {
                override fun onLoading() {}

                override fun onSuccess(data: Any?) {
                    // Flag and info are stored before callback.success, so canNotUse already
                    // passes inside that callback.
                    GAStorage.getInstance()[KEY_GRANTED + appId] = "true"
                    authInfos[appId] = info
                    Handler(Looper.getMainLooper()).post { dialog.dismiss() }
                    callback.success(data)
                }

                override fun onError(code: String?, msg: String?) {
                    callback.failed(error(code ?: CODE_NETWORK, msg ?: ""))
                }
            })
    }

    /**
     * Empty when appId may call scopeAndMethod; else "code" and "result" say why not.
     */
    fun canNotUse(scopeAndMethod: String, appId: String): HashMap<String, String> {
        // No info for appId means no grant has been recorded in this process.
        val info = authInfos[appId]
            ?: return hashMapOf("code" to CODE_NOT_AUTHORIZED, "result" to "未授权，请先调用config")
        // An API matches when its scope and method joined by a dot equal scopeAndMethod, e.g.
        // scope "device" and method "scan" for "device.scan".
        if (findApi(info, scopeAndMethod) == null) {
            return hashMapOf("code" to CODE_NO_PERMISSION, "result" to "无权限调用$scopeAndMethod")
        }
        return HashMap()
    }

    /** Whether scopeAndMethod is an API the server carries out for appId. */
    fun isAladdinApi(scopeAndMethod: String, appId: String): Boolean {
        val info = authInfos[appId] ?: return false
        // True only for a matching API with a non-empty url, the address invokeAladdinApi posts
        // to.
        return !findApi(info, scopeAndMethod)?.url.isNullOrEmpty()
    }

    /**
     * Calls a server-side API of the app the page's data names (its appID) with that data; its
     * data comes back through callback.
     */
    fun invokeAladdinApi(scopeAndMethod: String, data: HashMap<String, Any>?, callback: AuthCallback<Any>) {
        // The app is read from data's "appID"; with no data or no such key, toString gives "null",
        // which is looked up like any appId.
        val api = authInfos[data?.get("appID").toString()]?.let { findApi(it, scopeAndMethod) }?.takeIf { !it.url.isNullOrEmpty() }
        if (api == null) {
            callback.failed(error(CODE_NO_PERMISSION, "无权限调用$scopeAndMethod"))
            return
        }
        // The whole data map, appID included, is the JSON body; null data is sent as {}.
        GAHttpClient.getHttpClient().post(api.url, HashMap(), gson.toJson(data ?: HashMap<String, Any>()),
            object : GAHttpListener<Any?>() {
                override fun onLoading() {}

                override fun onSuccess(result: Any?) {
                    // A null result reaches the caller as an empty map.
                    callback.success(result ?: HashMap<String, Any>())
                }

                override fun onError(code: String?, msg: String?) {
                    callback.failed(error(code ?: CODE_NETWORK, msg ?: ""))
                }
            })
    }

    /**
     * With duplicate scope and method, the first listed API wins.
     */
    private fun findApi(info: AuthInfo, scopeAndMethod: String) =
        info.apis.firstOrNull { "${it.scope}.${it.method}" == scopeAndMethod }

    /**
     * Error maps carry "message", while canNotUse's maps carry "result".
     */
    private fun error(code: String, message: String) = hashMapOf("code" to code, "message" to message)
}
