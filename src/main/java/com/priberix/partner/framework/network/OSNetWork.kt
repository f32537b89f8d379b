/*
 * Builds and sends the app's POST and multipart upload requests, adding the logged-in user and
 * store to POST bodies and shared values to POST headers. A Config is filled by a caller lambda,
 * then initRequestConfig assembles the URL, the headers and the single JSON "param" field before
 * GAHttpClient sends it. The request runs either with a listener that forwards results to
 * onSuccess/onFailed on the UI thread, or inside suspendCoroutine so the caller gets T or a
 * NetException. The BaseData and listener paths map error codes through tokenLostState and open
 * the native login page on token loss. Uploads bypass GAHttpClient and go through a fresh OkHttp
 * client with their own callback.
 */
package com.priberix.partner.framework.network

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gabridge.page.Page
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.extensionkit.putIfNotExist
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import org.json.JSONObject
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.ganetwork.GAHttpClient
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.partner.framework.model.BaseData
import com.priberix.partner.framework.model.FileFormat
import com.priberix.partner.framework.model.FileResponse
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.TypeLiteral
import com.priberix.partner.framework.util.isNetworkAvailable
import java.io.IOException
import java.lang.reflect.Type
import java.nio.charset.Charset
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * 生成公共header
 */
internal fun generateCommonHeaders() = generateCommonTypes().apply { putAll(BizUtils.getHeader()) }

/**
 * 生成公共param
 */
internal fun generateCommonParams() = hashMapOf<String, Any>().apply {
    // Reads the current user and store at call time; when either is null, its keys are simply left
    // out of the map.
    val userInfo = BizInfoManager.getInstance().userInfo
    val storeInfo = BizInfoManager.getInstance().storeInfo
    userInfo?.userInfo?.let {
        // The numeric user id is stored as text under both userId and loginId.
        this["userId"] = it.userId.toString()
        this["loginId"] = it.userId.toString()
        this["userName"] = if (it.userName.isEmpty()) {
            ""
        } else {
            it.userName
        }
        this["venderId"] = it.venderId
    }
    storeInfo?.let {
        // One store id fills three keys, e.g. id 12 gives storeId, erpStoreId and shopId all equal
        // to "12".
        this["storeId"] = it.id.toString()
        this["erpStoreId"] = it.id.toString()
        this["shopId"] = it.id.toString()
    }
}


/**
 * Fixed header values shared by every POST; generateCommonHeaders copies BizUtils.getHeader() over
 * them, so a key returned there replaces the value set here.
 */
fun generateCommonTypes() = hashMapOf(
        "userAccountType" to "0",
        "appTypeEnum" to "1",
        "loginType" to "3",
        "identifyType" to "1",
        "overLayFlag" to "1"
)

/**
 * Fills the given JSON object in place with the same user and store keys as generateCommonParams,
 * through putIfNotExist, and returns that same instance; with no argument a new empty object is
 * used. It reads user and store each time it is called.
 */
fun generateJsonParams(paramJson: JSONObject = JSONObject()): JSONObject {
    val userInfo = BizUtils.getUserInfo()
    val storeInfo = BizUtils.getStoreInfo()
    userInfo?.userInfo?.let {
        paramJson.putIfNotExist("userId", it.userId.toString())
        paramJson.putIfNotExist("loginId", it.userId.toString())
        paramJson.putIfNotExist("userName", if (it.userName.isEmpty()) "" else it.userName)
        paramJson.putIfNotExist("venderId", it.venderId)
    }
    storeInfo?.let {
        paramJson.putIfNotExist("storeId", it.id.toString())
        paramJson.putIfNotExist("erpStoreId", it.id.toString())
        paramJson.putIfNotExist("shopId", it.id.toString())
    }
    return paramJson
}

/**
 * Returns 2 when the code is 3015 or 3021 and the top page is none of the four login-flow pages, 1
 * when the code matches oldTokenFailure or nasaoOtherTokenFailure, else 0. Example: "3015" with
 * the native login page on top skips the first branch and, matching no old code, gives 0; "GW1003"
 * gives 1 on any page.
 */
fun tokenLostState(code: String?): Int {
    DMLog.d("tokenLostRedirect: $code")
    try {
        // Without a navigator or a top page no check runs, so the result is 0 even for token
        // codes.
        if (GANavigator.getInstance() != null && GANavigator.getInstance().topPage != null) {
            val topUrl = (GANavigator.getInstance().topPage as Page).pageUrl
            // Each page test is a substring match of the top page URL against a Config constant.
            val topLogin = topUrl.contains(Config.PC_NATIVE_LOGIN)
            val topInputPhone = topUrl.contains(Config.PC_INPUT_PHONE)
            val topMessageCode = topUrl.contains(Config.PC_MESSAGE_CODE)
            val topMFALogin = topUrl.contains(Config.PC_MFA_LOGIN)
            DMLog.d("topLogin: $topLogin")
            if (code.escTransSpecialTokenFailure() &&
                    !topLogin &&
                    !topInputPhone &&
                    !topMessageCode &&
                    !topMFALogin) {
                return 2
            } else if (code.oldTokenFailure() || code.nasaoOtherTokenFailure()) {
                return 1
            }
        }
    } catch (e: TypeCastException) {
        // A TypeCastException while reading the top page is reported and swallowed, leaving the
        // result 0.
        CollectionTryCatchInfo.collectCatchException(e)
        e.printStackTrace()
    }
    return 0
}

/**
 * Opens the native login page on the root navigator with the fade-in and jump flags; nothing
 * happens when rootNavigator is null.
 */
fun jumpToLogin() = GANavigator.rootNavigator?.forward(Config.PC_NATIVE_LOGIN + "?@animate=fadein&@jump=true")

fun jumpToLoginWithSpecLostToken(code: String?, msg: String? = "账号已被踢下线.") {
    // Closing the loading dialog may throw; the error is reported and swallowed so the login
    // navigation below still runs.
    try {
        closeLoading()
    } catch (e: Exception) {
        CollectionTryCatchInfo.collectCatchException(e)
        e.printStackTrace()
    }
    // String templates turn a null code or message into the text null in this URL.
    GANavigator.rootNavigator?.forward("${Config.PC_NATIVE_LOGIN}?@animate=fadein&@jump=true&lostTokenCode=$code&lostTokenMsg=$msg")
}

/**
 * These predicates compare exact strings, so null or any other value gives false.
 */
fun String?.escTransSpecialTokenFailure(): Boolean {
    return "3015" == this || "3021" == this
}

fun String?.oldTokenFailure(): Boolean {
    return "3510020" == this || "GW1003" == this || "GW6003" == this
}

fun String?.nasaoOtherTokenFailure(): Boolean {
    return "NS200013" == this
}

/**
 * Token失效状态
 * 0 不是token问题失效
 * 1 旧版token失效
 * 2 新版token失效（3015/3021）
 */
fun isTokenLostWithState(state: Int): Boolean {
    return state == 1 || state == 2
}

object OSNetWork {
    const val NONE = 0
    const val CURRENT = 1
    const val WITH = 2
    /**
     * Local error codes: -1 for an empty result or a failed upload transfer, -2 for a rejected
     * upload result, -3 for no network, each paired with its message constant.
     */
    const val ERROR_CODE_1 = "-1"// 数据异常
    const val ERROR_MSG_1 = "数据异常"
    const val ERROR_CODE_2 = "-2"// 数据解析异常
    const val ERROR_MSG_2 = "数据解析异常"
    const val ERROR_CODE_3 = "-3"// 网路异常
    const val ERROR_MSG_3 = "啊哦，网络不太顺畅哦~"
    const val FILE_MSG_1 = "上传文件异常"
    const val FILE_MSG_2 = "上传文件获取原始数据出错"
    const val FILE_MSG_3 = "上传文件获取结果异常"
    const val CHAR_SET = "UTF-8"
    private const val TAG = "OSNetWork"
    /**
     * All request parameters travel as one JSON string under this key; see buildParams.
     */
    private const val PARAM_KEY = "param"
    private const val MULTI_DATA = "multipart/form-data"
    private const val CONTENT_TYPE = "Content-Type"
    /**
     * Header that carries bizCode when the URL targets the default open host.
     */
    private const val API_CODE = "interfaceCode"

    /**
     * Order matters: the lambda sets the biz fields, initRequestConfig builds the URL, headers and
     * params from them, and only then are the callback and the request created. The call is
     * asynchronous and returns the Config right away.
     */
    inline fun <reified T : Any> post(config: Config<T>.() -> Unit): Config<T> {
        val c = Config<T>()
        c.bizType = RequestType.POST
        c.config()
        c.initRequestConfig()
        // Because the function is inline with reified T, the anonymous TypeLiteral subclass
        // carries the caller's concrete type, which becomes the listener's genericityType.
        c.buildGACallback(object : TypeLiteral<T>() {}.type)
        c.gaClient?.post(c.requestUrl, c.requestHeader, c.requestParams, c.gaCallback)
        return c
    }

    /**
     * 协程同步网络请求
     */
    suspend inline fun <reified T : Any> postSync(config: Config<T>.() -> Unit): T {
        // Suspends until the response is handled and returns T, or throws NetException or another
        // error. The branch is chosen by the captured type: String gets the raw body, BaseData is
        // parsed and checked for token loss, and any other type goes through a GAHttpListener.
        val c = Config<T>()
        c.bizType = RequestType.POST
        c.config()
        c.initRequestConfig()

        val type: Type = object : TypeLiteral<T>() {}.type

        // suspendCoroutine runs its block at once on the calling thread, and this post without a
        // listener returns the body, so that thread is blocked until the response arrives.
        if (type == String::class.java) {
            return suspendCoroutine {
                try {
                    // With no network the request is never sent and the caller gets code -3.
                    if (!isNetworkAvailable()) {
                        it.resumeWithException(NetException(ERROR_CODE_3, ERROR_MSG_3))
                        return@suspendCoroutine
                    } else {
                        val result =
                            c.gaClient?.post(c.requestUrl, c.requestHeader, c.requestParams)
                        // A null result (no client) and an empty body both fail with code -1.
                        if (result == null || result.isEmpty()) {
                            it.resumeWithException(NetException(ERROR_CODE_1, ERROR_MSG_1))
                        } else {
                            // The unchecked cast holds because this branch runs only when T is
                            // String.
                            it.resume(result as T)
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    it.resumeWithException(e)
                }
            }
        }

        if (type == BaseData::class.java) {
            return suspendCoroutine {
                try {
                    if (!isNetworkAvailable()) {
                        it.resumeWithException(NetException(ERROR_CODE_3, ERROR_MSG_3))
                        return@suspendCoroutine
                    } else {
                        val result =
                            c.gaClient?.post(c.requestUrl, c.requestHeader, c.requestParams)
                        if (result == null || result.isEmpty()) {
                            it.resumeWithException(NetException(ERROR_CODE_1, ERROR_MSG_1))
                        } else {
                            // Gson turns the raw body into BaseData; a parse error is caught below
                            // and rethrown to the caller.
                            val result =
                                GsonUtil.gson().fromJson(result, BaseData::class.java)
                            val code = result.code
                            val msg = result.message
                            // State 0 resumes with the parsed body, 1 fails with token-lost flag 1
                            // and then opens login, 2 hands off to jumpToLoginWithSpecLostToken
                            // and then fails with a CancellationException, so a launched caller
                            // ends as cancelled.
                            when (tokenLostState(result.code)) {
                                0 -> {
                                    it.resume(result as T)
                                }
                                1 -> {
                                    it.resumeWithException(NetException(code, msg, 1))
                                    jumpToLogin()
                                }
                                2 -> {
                                    jumpToLoginWithSpecLostToken(code, msg)
                                    it.resumeWithException(CancellationException(msg))
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    it.resumeWithException(e)
                }
            }
        }

        return suspendCoroutine {
            try {
                if (!isNetworkAvailable()) {
                    it.resumeWithException(NetException(ERROR_CODE_3, ERROR_MSG_3))
                    return@suspendCoroutine
                } else {
                    // The listener resumes the continuation from GAHttpClient's callback, so the
                    // coroutine stays suspended until one of its methods is called.
                    val httpListener = object : GAHttpListener<T>() {
                        init {
                            // genericityType tells the listener which type to produce for
                            // onSuccess; it is set here, before post receives the listener.
                            genericityType = type
                        }

                        override fun onSuccess(t: T) {
                            it.resume(t)
                        }

                        override fun onLoading() {

                        }

                        override fun onError(code: String, msg: String?) {
                            // The NetException state mirrors tokenLostState so callers can test it
                            // with isTokenLostWithState; a null message becomes an empty one.
                            when (tokenLostState(code)) {
                                0 -> {
                                    it.resumeWithException(
                                        NetException(
                                            code,
                                            msg ?: "",
                                            0
                                        )
                                    )
                                }
                                1 -> {
                                    it.resumeWithException(
                                        NetException(
                                            code,
                                            msg ?: "",
                                            1
                                        )
                                    )
                                    // Login is opened after the exception has been handed to the
                                    // caller.
                                    jumpToLogin()
                                }
                                2 -> {
                                    jumpToLoginWithSpecLostToken(
                                        code,
                                        msg ?: ""
                                    )
                                }
                            }
                        }
                    }
                    c.gaClient?.post(c.requestUrl, c.requestHeader, c.requestParams, httpListener)
                }
            } catch (e: Throwable) {
                // This branch also reports the error to CollectionTryCatchInfo before rethrowing
                // it through the continuation.
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
                it.resumeWithException(e)
            }
        }
    }


    /*
    ===============================
    UPLOAD .
    ===============================
     */

    fun <T : Any> upload(bizFile: FileFormat, config: Config<T>.() -> Unit): Config<T> {
        // The upload URL defaults to NetMethod.OpenFile.url before the lambda runs, so the lambda
        // may replace it; upload() then sends at once.
        val c = Config<T>()
        c.bizType = RequestType.UPLOAD
        c.bizFile = bizFile
        c.bizUrl = NetMethod.OpenFile.url
        c.config()
        c.upload()
        return c
    }

    /*
    ===============================
    DATA TYPE .
    ===============================
     */

    enum class RequestType {
        POST,
        UPLOAD
    }

    /*
    ===============================
    CONFIG .
    ===============================
     */

    class Config<T : Any> {

        /**
         * Both maps are built when the Config is created, so their user, store and header values
         * are those current at construction, not at send time.
         */
        private val baseParams = generateCommonParams()
        private val baseHeader = generateCommonHeaders()
        /**
         * Set only by buildGACallback.
         */
        var gaCallback: GAHttpListener<T>? = null
            private set
        /**
         * Filled by buildFileCall before the upload call is enqueued.
         */
        var bizFileCall: Callback? = null
        var bizHeader: HashMap<String, String>? = null
        var bizUrl: String = ""
        /**
         * bizUrl, bizPrefix and bizCode are joined in that order into requestUrl.
         */
        var bizPrefix: String? = null
        /**
         * Also sent as the interfaceCode header when the URL targets the default open host.
         */
        var bizCode: String? = null
        var bizType: RequestType = RequestType.POST
        /**
         * Used only when bizJsonParams is null; see buildParams.
         */
        var bizMapParams: HashMap<String, Any>? = null
        var bizJsonParams: JSONObject? = null
        var onSuccess: ((T) -> Unit)? = null
        /**
         * Receives the code and message of each reported failure, whether produced locally or by
         * the server.
         */
        var onFailed: ((String?, String?) -> Unit)? = null
        // 创建网络请求对象
        var gaClient: GAHttpClient? = null
            get() {
                // Created on first read and kept; the private setter leaves this getter as the
                // only place that fills it.
                if (field == null) {
                    field = GAHttpClient.getHttpClient()
                }
                return field
            }
            private set

        /**
         * Being lateinit, these fields throw if read before initRequestConfig has run (or
         * buildPostUrl, for requestUrl).
         */
        lateinit var requestUrl: String
            private set
        private lateinit var requestHeaders: HashMap<String, String>
        /**
         * Public read access to requestHeaders, needed because the public inline functions cannot
         * reach private members.
         */
        val requestHeader: HashMap<String, String>
            get() = requestHeaders
        lateinit var requestParams: HashMap<String, String>
            private set

        // 文件类型
        var bizFile: FileFormat? = null
        var onFileSuccess: ((Any) -> Unit)? = null
        /**
         * Rebuilt by each buildFileRequest call.
         */
        private lateinit var requestFileHeader: HashMap<String, String>

        /**
         * Without a type, the listener keeps its own default genericityType.
         */
        fun buildGACallback(type: Type? = null) {
            gaCallback = object : GAHttpListener<T>() {
                init {
                    if (type != null) {
                        genericityType = type
                    }
                }

                override fun onSuccess(t: T) {
                    innerOKSuccessCall(t)
                }

                override fun onLoading() {

                }

                override fun onError(code: String?, msg: String?) {
                    // Connectivity is checked first, so while offline the failure reports code -3
                    // whatever code the server gave.
                    if (!isNetworkAvailable()) {
                        innerOnFailedCall(ERROR_CODE_3, ERROR_MSG_3)
                    } else {
                        // State 1 reports the failure and then opens login; state 2 opens login
                        // carrying the lost code and message.
                        when (tokenLostState(code)) {
                            0 -> {
                                innerOnFailedCall(code, msg)
                            }
                            1 -> {
                                innerOnFailedCall(code, msg)
                                jumpToLogin()
                            }
                            2 -> {
                                jumpToLoginWithSpecLostToken(
                                    code,
                                    msg
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * Delivers a successful result to [onSuccess] on the UI thread.
         */
        fun innerOKSuccessCall(data: T) {
            ThreadUtils.postOnUIThread {
                onSuccess?.invoke(data)
            }
        }

        /**
         * Delivers a failure to [onFailed] on the UI thread.
         */
        fun innerOnFailedCall(code: String?, message: String?) {
            ThreadUtils.postOnUIThread {
                onFailed?.invoke(code, message)
            }
        }

        /**
         * Delivers an upload result to [onFileSuccess] on the UI thread.
         */
        private fun innerFileSuccessCall(fileResp: FileResponse) {
            ThreadUtils.postOnUIThread {
                onFileSuccess?.invoke(fileResp)
            }
        }

        /**
         * post url generate
         */
        private fun buildPostUrl() {
            // Example: bizUrl "a/", bizPrefix "b/" and bizCode "c" give "a/b/c"; a null prefix or
            // code adds nothing.
            requestUrl = bizUrl
            requestUrl += bizPrefix ?: ""
            requestUrl += bizCode ?: ""
            DMLog.d(TAG, "URL: $requestUrl")
        }

        /**
         * post header generate
         */
        private fun buildHeader() {
            requestHeaders = hashMapOf()
            // interfaceCode goes in first, so a common or business header with the same key
            // replaces it; business headers are put last and win over the common ones.
            if (bizUrl.contains(NetMethod.baseDefOpenHost())) {
                requestHeaders[API_CODE] = bizCode ?: ""
            }
            requestHeaders.putAll(baseHeader)
            bizHeader?.let {
                requestHeaders.putAll(it)
            }
            DMLog.d(TAG, "HEADER: $requestHeaders")
        }

        /**
         * post params generate
         */
        private fun buildParams() {
            requestParams = hashMapOf()
            // Map mode puts common params first and business params over them, so a business
            // userId replaces the logged-in one. JSON mode fills the business object with user and
            // store keys through generateJsonParams, and bizMapParams is ignored.
            val param: String = if (bizJsonParams == null) {
                val paramsMap: HashMap<String, Any> = hashMapOf()
                paramsMap.putAll(baseParams)
                bizMapParams?.let {
                    paramsMap.putAll(it)
                }
                GsonUtil.gson().toJson(paramsMap)
            } else {
                generateJsonParams(bizJsonParams!!).toString()
            }
            // The whole body is one form field, param, holding the JSON text.
            requestParams[PARAM_KEY] = param

            DMLog.d(TAG, "PARAMS: $requestParams")
        }

        /**
         * upload api generate
         */
        private fun buildFileRequest(bizFile: FileFormat): Call {

            // Only Content-Type is set here; no common or business header goes with the upload.
            requestFileHeader = hashMapOf()
            requestFileHeader[CONTENT_TYPE] = MULTI_DATA

            // The URL is bizUrl itself; prefix and code are not appended here.
            val requestBuilder = Request.Builder().url(bizUrl)
            for ((k, v) in requestFileHeader) {
                requestBuilder.addHeader(k, v)
            }


            val multiBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            // Each file becomes its own form part, and all parts share bizFile.name and
            // bizFile.fileName.
            for (f in bizFile.files) {
                multiBuilder.addFormDataPart(
                    bizFile.name,
                    bizFile.fileName,
                    RequestBody.create(MULTI_DATA.toMediaTypeOrNull(), f)
                )
            }

            requestBuilder.post(multiBuilder.build())
            val request = requestBuilder.build()
            // A new OkHttpClient is built for every upload instead of using gaClient.
            val call = OkHttpClient.Builder().build().newCall(request)
            return call
        }

        /**
         * upload callback generate
         */
        private fun buildFileCall() {
            // OkHttp calls these methods off the UI thread; the inner helpers move delivery onto
            // it.
            bizFileCall = object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (!isNetworkAvailable()) {
                        innerOnFailedCall(ERROR_CODE_3, ERROR_MSG_3)
                    } else {
                        // Offline is checked first; otherwise the IO message, or FILE_MSG_1 when
                        // it has none, goes out with code -1.
                        innerOnFailedCall(ERROR_CODE_1, e.message ?: FILE_MSG_1)
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // A non-2xx HTTP status fails with code -2 before the body is read.
                    if (!response.isSuccessful) {
                        innerOnFailedCall(ERROR_CODE_2, FILE_MSG_3)
                        return
                    }
                    val body = response.body
                    if (body == null) {
                        innerOnFailedCall(ERROR_CODE_1, FILE_MSG_2)
                        return
                    }

                    // The body is read whole and decoded as UTF-8 before Gson parses it.
                    val res: String = String(body.bytes(), Charset.forName(CHAR_SET))
                    val fileBaseResponse =
                        GsonUtil.gson().fromJson(res, FileResponse::class.java)
                    fileBaseResponse?.let {
                        // Only the response code "0000" counts as success; any other code fails
                        // with -2.
                        if (it.code == "0000") {
                            innerFileSuccessCall(it)
                        } else {
                            innerOnFailedCall(ERROR_CODE_2, FILE_MSG_3)
                        }
                    }
                }
            }
        }

        /**
         * generate post config
         */
        fun initRequestConfig() {
            // The three builders are independent of each other, but all must run before
            // requestUrl, requestHeader or requestParams are read.
            buildPostUrl()
            buildHeader()
            buildParams()
        }

        /**
         * 协程网络请求
         */
        suspend  inline fun <reified T : Any> postRequestSync() : T{
            // Its T is its own reified parameter, separate from the class's T. It builds the
            // request itself, so the Config needs only its biz fields set; the three branches
            // follow OSNetWork.postSync.
            initRequestConfig()


            val type: Type = object : TypeLiteral<T>() {}.type

            if (type == String::class.java) {
                return suspendCoroutine {
                    try {
                        if (!isNetworkAvailable()) {
                            it.resumeWithException(NetException(ERROR_CODE_3, ERROR_MSG_3))
                            return@suspendCoroutine
                        } else {
                            val result =
                                gaClient?.post(requestUrl, requestHeader, requestParams)
                            if (result == null || result.isEmpty()) {
                                it.resumeWithException(NetException(ERROR_CODE_1, ERROR_MSG_1))
                            } else {
                                it.resume(result as T)
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        it.resumeWithException(e)
                    }
                }
            }

            if (type == BaseData::class.java) {
                return suspendCoroutine {
                    try {
                        if (!isNetworkAvailable()) {
                            it.resumeWithException(NetException(ERROR_CODE_3, ERROR_MSG_3))
                            return@suspendCoroutine
                        } else {
                            val result =
                                gaClient?.post(requestUrl, requestHeader, requestParams)
                            if (result == null || result.isEmpty()) {
                                it.resumeWithException(NetException(ERROR_CODE_1, ERROR_MSG_1))
                            } else {
                                val result =
                                    GsonUtil.gson().fromJson(result, BaseData::class.java)
                                val code = result.code
                                val msg = result.message
                                // Token states are handled as in the BaseData branch of
                                // OSNetWork.postSync.
                                when (tokenLostState(result.code)) {
                                    0 -> {
                                        it.resume(result as T)
                                    }
                                    1 -> {
                                        it.resumeWithException(NetException(code, msg, 1))
                                        jumpToLogin()
                                    }
                                    2 -> {
                                        jumpToLoginWithSpecLostToken(code, msg)
                                        it.resumeWithException(CancellationException(msg))
                                    }
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        it.resumeWithException(e)
                    }
                }
            }

            return suspendCoroutine {
                try {
                    if (!isNetworkAvailable()) {
                        it.resumeWithException(NetException(ERROR_CODE_3, ERROR_MSG_3))
                        return@suspendCoroutine
                    } else {
                        val httpListener = object : GAHttpListener<T>() {
                            init {
                                genericityType = type
                            }

                            override fun onSuccess(t: T) {
                                it.resume(t)
                            }

                            override fun onLoading() {

                            }

                            override fun onError(code: String, msg: String?) {
                                when (tokenLostState(code)) {
                                    0 -> {
                                        it.resumeWithException(
                                            NetException(
                                                code,
                                                msg ?: "",
                                                0
                                            )
                                        )
                                    }
                                    1 -> {
                                        it.resumeWithException(
                                            NetException(
                                                code,
                                                msg ?: "",
                                                1
                                            )
                                        )
                                        jumpToLogin()
                                    }
                                    2 -> {
                                        jumpToLoginWithSpecLostToken(
                                            code,
                                            msg ?: ""
                                        )
                                        // State 2 opens login with the lost code, then ends the
                                        // call with a CancellationException carrying the message.
                                        it.resumeWithException(CancellationException(msg))
                                    }
                                }
                            }
                        }
                        gaClient?.post(requestUrl, requestHeader, requestParams, httpListener)
                    }
                } catch (e: Throwable) {
                    CollectionTryCatchInfo.collectCatchException(e)
                    e.printStackTrace()
                    it.resumeWithException(e)
                }
            }
        }

        /**
         * generate post request
         */
        inline fun< reified T : Any> requestInline() {
            // Same steps as OSNetWork.post, for a Config whose biz fields are already set; the
            // method's reified T supplies the parse type.
            initRequestConfig()
            buildGACallback(object : TypeLiteral<T>() {}.type)
            gaClient?.post(requestUrl, requestHeader, requestParams, gaCallback)
        }

        /**
         * generate upload request
         */
        internal fun upload() {
            buildPostUrl()
            // With no bizFile, nothing is sent and no callback runs; otherwise the callback is
            // built first so it exists when the call is enqueued.
            bizFile?.let {
                buildFileCall()
                val call = buildFileRequest(it)
                // enqueue returns at once; results arrive through bizFileCall.
                call.enqueue(bizFileCall!!)
            }
        }
    }
}
