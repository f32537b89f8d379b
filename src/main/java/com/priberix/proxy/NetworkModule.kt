/*
 * Bridges JavaScript calls to HTTP requests, file uploads and a per-domain cookie store kept in
 * GAStorage. The public request and uploadFile entry points parse a JSON string into Data and let
 * an optional dataListener rewrite it. They then hand it to private methods that add stored
 * cookies when withCredentials is set, tag headers with module type and page URL, apply the
 * timeout and dispatch. Answers go back through the IBridgeCallback.IResult passed in, via success
 * or failed. Cookies are saved as JSON lists under COOKIE_PREFIX plus the domain with dots
 * replaced by TRANSFORM_IDENTIFIER, and allCookiesSync turns stored keys back into plain domains.
 */
package com.priberix.proxy

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.bridge.utils.GsonUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gabridge.page.Page
import com.priberix.ganetwork.GAHttpClient
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.gastorage.GAStorage
import com.priberix.webview.injector.JsMethod
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.Serializable
import java.util.HashMap
import java.util.LinkedHashMap
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * page and moduleType feed only markHn, and both must be set for its headers to be added;
 * dataListener, when set, sees every parsed Data before it is sent.
 */
@BridgeClass(name = "")
class NetworkModule(var page: Page? = null, var moduleType: String? = null) :
    AuthInjectModel() {

    companion object {
        const val TAG = "NetworkModule"
        /**
         * Of these header names, only MODULE_TYPE and PAGE_URL are written by the shown code, in
         * markHn.
         */
        const val MODULE_NAME = "X-Module-Name"
        const val MODULE_TYPE = "X-Module-Type"
        const val PAGE_NAME = "X-Page-Name"
        const val PAGE_URL = "X-Page-Url"
        /**
         * Cookie storage keys are this prefix plus the encoded domain, so domain a.b.com is stored
         * under this prefix followed by a!$$!b!$$!com.
         */
        const val COOKIE_PREFIX = "%hn_domain_cookie%."
        const val DEFAULT_DOMAIN = "%hn_domain_cookie%.default_domain"
        /**
         * 域名中的 "." 在存储key中替换成的标记
         * */
        const val TRANSFORM_IDENTIFIER = "!\$\$!"
    }

    var data: Data? = null

    var dataListener: IData? = null

    /**
     * Data has a no-arg constructor, so Gson starts from these defaults and overwrites only the
     * keys present in the incoming JSON.
     */
    class Data : Serializable {
        var headers: HashMap<String, String>? = null
        var params: HashMap<String, String>? = null
        var files: List<DataFile>? = null
        var url: String? = null
        /**
         * @see [okhttp3.MediaType]
         * */
        var contentType: String? = null

        /**
         * Only values above zero are applied, as the connect timeout; the default -1 leaves the
         * builder's own setting.
         */
        var timeout: Long = -1

        /**
         * For POST a non-empty payload is sent as the raw body with contentType; for GET it
         * replaces the URL's whole encoded query.
         */
        var payload: String? = null
        var formData: String? = null
        /**
         * When true, buildExtraheader appends stored cookies whose domain equals the request host.
         */
        var withCredentials: Boolean = false
        var method: String? = null
        var useCommonHeaders: Boolean = false
    }

    interface IData {
        fun onData(data: Data): Data
    }

    /**
     * uploadFile uses filePath from every entry but mimeType and fileName only from the first.
     */
    data class DataFile(
        val fileName: String = "",
        val mimeType: String = "image/*",
        val name: String = "name",
        val filePath: String = ""
    )

    private fun request(data: Data, result: IBridgeCallback.IResult) {
        /**
         * Copy so the GET payload branch can clear its own map without touching data.params.
         */
        val params = HashMap<String, String>()
        data.params?.forEach {
            params[it.key] = it.value
        }

        val builder = GAHttpClient.newBuilder()

        /**
         * Cookies are merged first because buildExtraheader may swap in a new headers map; markHn
         * then writes into the map that is sent. With null headers and no cookie string, markHn
         * adds nothing.
         */
        buildExtraheader(builder, data)

        markHn(data)

        data.apply {
            if (timeout > 0) {
                builder.setConnectTimeout(timeout)
            }
        }
        /**
         * Cookie is filtered case-insensitively so cookie values stay out of the log.
         */
        Log.d(TAG, "data.headers: " + Gson().toJson(data.headers?.filterKeys { !it.equals("Cookie", true) }))
        val httpListener: GAHttpListener<*> = RequestHttpListener(result, data)

        /**
         * Method is compared uppercased, so post and Post both match; a null method falls through
         * to the unsupported branch.
         */
        if (data.method?.uppercase() == "POST") {
            Log.d(TAG, "NetworkModule_postUrl: ${data.url}")
            // A non-empty payload goes out as a raw body; otherwise the copied params map is sent.
            if (!TextUtils.isEmpty(data.payload)) {
                builder.build()
                    .post(
                        data.url,
                        data.contentType,
                        data.headers,
                        data.payload,
                        httpListener,
                        0,
                        0
                    )
            } else {
                builder.build().post(data.url, data.headers, params, httpListener)
            }
        } else if (data.method?.uppercase() == "GET") {
            // A URL with query b=1 and payload c=2 ends with query c=2 only. If OkHttp cannot
            // parse the URL, url and params are left as they were.
            if (!TextUtils.isEmpty(data.payload)) {
                val httpUrl = data.url?.toHttpUrlOrNull()
                httpUrl?.run {
                    val urlString = newBuilder().encodedQuery(data.payload).toString()
                    if (!TextUtils.isEmpty(urlString)) {
                        data.url = urlString
                        params.clear()
                    }
                }
            }
            Log.d(TAG, "NetworkModule_getUrl: ${data.url}")
            builder.build().get(data.url, data.headers, params, httpListener)
        } else {
            // Reported with code -1 and nothing is sent.
            failed(result, "-1", "Unsupported method: ${data.method}")
        }
    }

    /**
     * 在请求头中标记模块类型和页面地址
     * */
    private fun markHn(data: Data){
        // Puts into the existing headers map only; it never creates one.
        if (page != null && !TextUtils.isEmpty(moduleType)) {
            data.headers?.put(MODULE_TYPE, moduleType!!)
            data.headers?.put(PAGE_URL, page!!.getPageUrl())
        }
    }

    /**
     * 构建请求头
     * @param  builder 构建httpClient的builder
     * @param data 方法入参
     * 通过入参中的 withCredentials 参数判断是否需要继续构建请求头中的cookie
     */
    private fun buildExtraheader(
        builder: GAHttpClient.Builder,
        data: Data
    ) {

        // The builder argument is not touched; only data.headers may be replaced.
        if (data.withCredentials) {
            //获取请求头
            var headers = data.headers
            //获取请求的host
            var requesHost = Uri.parse(data.url).host
            Log.d(TAG, "requesHost: $requesHost")
            //这里拿到的是所有已经存储的cookie
            var allCookies = allCookiesSync()

            var cookieStr: String? = null
            if (headers.isNullOrEmpty()) {
                headers = HashMap<String, String>()
            } else {
                //读取请求头中可能已经存在的cookie
                if (!headers["Cookie"].isNullOrEmpty()) {
                    cookieStr = headers["Cookie"]
                    cookieStr = cookieStr?.run {
                        if (!endsWith(";")) "$this;" else this
                    }
                }
            }
            allCookies?.run {
                keys.forEach {
                    //只取与请求host一致的cookie
                    if (it == requesHost) {
                        this[it]?.run {
                            //遍历以key:value的模式拼装成cookie字段
                            forEach {
                                // Each stored cookie map contributes its name and value entries as
                                // name=value;.
                                cookieStr = (cookieStr ?: "") + "${it["name"]}=${it["value"]};"
                            }
                        }

                    }
                }
            }
            //添加到请求头中
            cookieStr?.run {
                // Reached only when there was an existing Cookie header or at least one matching
                // stored cookie; reassigning data.headers matters when the original was null or
                // empty.
                headers?.put("Cookie", cookieStr ?: "")
                data.headers = headers
            }
        }

    }

    private fun uploadFile(model: Data, result: IBridgeCallback.IResult) {

        // When files is null nothing is sent and neither success nor failed is called.
        val datas = model.files?.map {
            File(it.filePath)
        }
        val builder = GAHttpClient.newBuilder()

        buildExtraheader(builder, model)

        markHn(model)

        model.apply {
            if (timeout > 0) {
                builder.setConnectTimeout(timeout)
            }
        }

        if (datas != null) {
            // Uses GAHttpClient.getHttpClient() rather than the builder configured above.
            GAHttpClient.getHttpClient().uploadFiles(
                model.url,
                model.headers,
                model.params,
                model.files?.get(0)?.mimeType,
                model.files?.get(0)?.fileName,
                datas.toTypedArray(),
                object : GAHttpListener<Any>() {
                    override fun onLoading() {

                    }

                    override fun onSuccess(value: Any?) {
                        // The raw success value is parsed as JSON before being handed to result.
                        convertMap(value, result)
                    }

                    override fun onError(code: String, msg: String) {
                        failed(result, code, msg)
                    }
                })
        }
    }

    /**
     * value.toString() is parsed as a JSON object into a Map and sent via success. On a parse
     * error the exception is collected and failed is called with 7002; exceptionOrNull is non-null
     * only in that case.
     */
    private fun convertMap(value: Any?, result: IBridgeCallback.IResult) {
        runCatching {
            GsonUtils.g.fromJson(
                value.toString(),
                Map::class.java
            )
        }.onSuccess {
            success(result, it)
        }.onFailure {
            CollectionTryCatchInfo.collectCatchException(it)
        }.exceptionOrNull()?.run {
            failed(result, "7002", "返回结果转换失败, 该返回结果可能不是预期的结果")
        }
    }

    private fun packageErrorResult(error: String): String {
        return "error:$error"
    }

    /**
     * Overrides only onLoading, as a no-op; the rest comes from HnHttpListener.
     */
    private class RequestHttpListener(result: IBridgeCallback.IResult, data: Data) :
        HnHttpListener(result, data) {
        override fun onLoading() {

        }
    }

    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun request(value: String?, result: IBridgeCallback.IResult) {
        // Same parse, listener rewrite and dispatch as uploadFile below; the caller is answered
        // only through result.
        var model = GsonUtils.g.fromJson(
            value,
            Data::class.java
        )
        dataListener?.run {
            model = onData(model)
        }
        request(model, result)
    }

    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun uploadFile(value: String?, result: IBridgeCallback.IResult) {
        var model = GsonUtils.g.fromJson(
            value,
            Data::class.java
        )
        dataListener?.run {
            model = onData(model)
        }
        uploadFile(model, result)
    }

    /**
     * Gson needs these TypeToken subclasses to keep the generic list and map types at runtime;
     * CacheDomain and BizDomain describe the same type.
     */
    private class CacheDomainTypeToken :
        TypeToken<MutableList<Map<String, Any?>>>()

    private class AllDomainTypeToken :
        TypeToken<MutableMap<String, MutableList<MutableMap<String, Any?>>>>()

    private class BizDomainTypeToken :
        TypeToken<MutableList<Map<String, Any?>>>()

    @BridgeMethod(isAsync = false)
    @JsMethod(injectJs = false)
    fun setCookiesSync(data: Map<String, Any?>) {
        /**
         * The value entry is filtered out of the log.
         */
        Log.d(TAG, "JS setCookie: ${data.filterKeys { it != "value" }}")
        try {
            val storage = GAStorage.getInstance()
            val domain = data["domain"] as? String
            val key = data["name"] as? String
            // Domain is required to build the storage key; name may be null and then matches
            // entries without a name.
            if (domain.isNullOrEmpty()) {
                Log.e(
                    TAG, "Exception:Domain is empty!"
                )
                return
            }
            val newKey = "$COOKIE_PREFIX${domain.replace(".", TRANSFORM_IDENTIFIER)}"
            val oneOfAllByKey = storage.get(newKey) ?: ""
            // With nothing stored yet, the domain starts with an empty list.
            var cacheDatas: MutableList<Map<String, Any?>> = if (oneOfAllByKey.isEmpty()) {
                arrayListOf()
            } else {
                GsonUtils.g.fromJson(
                    oneOfAllByKey,
                    BizDomainTypeToken().type
                )
            }

            try {
                /*查找*/
                val cache = cacheDatas.first {
                    it["name"] == key
                }
                /*删除*/
                cacheDatas.remove(cache)
            } catch (e: NoSuchElementException) {
                Log.d(TAG, "cookie:$key have not yet")
            }
            /*设置*/
            cacheDatas.add(data)
            storage.set(newKey, GsonUtils.g.toJson(cacheDatas))
        } catch (e: Exception) {
            // Any other failure, such as malformed stored JSON, is collected and logged; the
            // caller gets no result.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            Log.e(
                TAG, "setCookiesSync Exception"
            )
        }

    }

    @BridgeMethod(isAsync = false)
    @JsMethod(injectJs = false)
    fun deleteCookiesSync(data: Map<String, Any?>) {
        try {
            val storage = GAStorage.getInstance()
            val domain = data["domain"] as? String
            val key = data["name"] as? String
            if (domain.isNullOrEmpty()) {
                Log.e(
                    TAG, "Exception:Domain is empty!"
                )
                return
            }
            val newKey = "$COOKIE_PREFIX${domain.replace(".", TRANSFORM_IDENTIFIER)}"
            val oneOfAllByKey = storage.get(newKey) ?: ""
            // With no stored list for the domain there is nothing to delete, so it returns without
            // writing.
            var cacheDatas: MutableList<Map<String, Any?>> = if (oneOfAllByKey.isEmpty()) {
                return
            } else {
                GsonUtils.g.fromJson(
                    oneOfAllByKey,
                    CacheDomainTypeToken().type
                )
            }

            try {
                /*查找*/
                val cache = cacheDatas.first {
                    it["name"] == key
                }
                /*删除*/
                cacheDatas.remove(cache)
            } catch (e: NoSuchElementException) {
                Log.d(TAG, "cookie:$key have not yet")
                return
            }
            /*设置*/
            storage.set(newKey, GsonUtils.g.toJson(cacheDatas))
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            Log.e(
                TAG, "deleteCookiesSync Exception"
            )
        }

    }

    @BridgeMethod(isAsync = false)
    @JsMethod(injectJs = false)
    fun allCookiesSync(): MutableMap<String, MutableList<MutableMap<String, Any?>>>? {
        try {
            val storage = GAStorage.getInstance()
            // Reads the single key equal to COOKIE_PREFIX and expects a JSON object that maps
            // storage keys to cookie lists.
            val oneOfAllByKey = storage.get(COOKIE_PREFIX) ?: ""
            val cacheDatas: MutableMap<String, MutableList<MutableMap<String, Any?>>>? = if (oneOfAllByKey.isEmpty()) {
                Log.d(TAG, "allCookie Empty!")
                return null
            } else {
                GsonUtils.g.fromJson(
                    oneOfAllByKey,
                    AllDomainTypeToken().type
                )
            }
            // Stripping the prefix and restoring dots turns a key like the prefix plus a!$$!b into
            // a.b; LinkedHashMap keeps stored order.
            return cacheDatas?.run {
                LinkedHashMap<String, MutableList<MutableMap<String, Any?>>>().apply {
                    this@run.forEach {
                        /*去掉前缀*/
                        val key = it.key.replace(COOKIE_PREFIX, "")
                        /*还原替换*/
                        val newKey = key.replace(TRANSFORM_IDENTIFIER, ".")
                        put(
                            newKey
                            , it.value
                        )
                    }
                }
            } ?: kotlin.run {
                // Gson can give null, for example when the stored text is null, and that null is
                // returned.
                null
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            Log.e(
                TAG, "allCookiesSync Exception"
            )
            // Parse or storage failures give null, which buildExtraheader treats as no stored
            // cookies.
            return null
        }

    }

}
