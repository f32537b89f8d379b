/*
 * Serves a combined JavaScript payload to a WebView page whenever a requested URL matches the
 * configured pattern, instead of letting that request go to the network. The constructor hooks the
 * module into the page as a client listener, registers a callback that receives the shared map of
 * bridge objects only when the hub's isRun flag is set, and subscribes to a bridge-ready
 * notification. Callers register bridge objects into that map by class name and may generate a
 * local bridge script from their classes. When a request is intercepted, that local script is
 * preferred over the repository copy, so registration and generation must happen before matching
 * requests arrive.
 */
package com.priberix.webview.ext

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.webview.ext.convert.JsCallInterfaceHub
import com.priberix.webview.webview.DLog
import com.priberix.webview.webview.IWebViewBaseClientListener
import com.priberix.webview.webview.IWebViewPage
import com.priberix.webview.webview.WebViewPage
import com.priberix.webview.webview.compat.WebResourceRequest
import com.priberix.webview.webview.compat.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.SequenceInputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.Vector

class InjectJsModule : IWebViewBaseClientListener, NotificationCenter.NotificationCenterDelegate {
    /**
     * 需要注入 js 的 url 匹配规则
     */
    var matchPattern: MatchPattern = MatchPattern.Mild(INTERCEPT_SDK)

    /**
     * 本地生成的 bridge js
     */
    private var localBridgeJs: String? = null

    /**
     * bridge js 是否就绪
     */
    private var isBridgeJsReady = false
    /**
     * Keyed by fully qualified class name, so registering a second object of the same class
     * replaces the first; this same instance is handed to the callback hub, so later registrations
     * are visible to it.
     */
    private val moduleObjectMap: HashMap<String, Any> by lazy { 
        HashMap<String, Any>() 
    }

    /**
     * 默认采用 [MatchPattern.Mild] 的匹配模式
     */
    constructor(context: Context, webViewPage: WebViewPage) {
        this.context = context
        this.webViewPage = webViewPage

        // 注册 js 调用回调
        if (JsCallInterfaceHub.isRun) {
            // Checked only once, at construction; setting isRun afterwards does not add the hub to
            // this page.
            this.webViewPage.addCallbackListener(JsCallInterfaceHub(moduleObjectMap))
        }

        // 监听 WebView 加载事件
        this.webViewPage.addWebViewClientListener(this)

        // 添加 bridge js 是否就绪通知
        NotificationCenter.addObserver(this, NotificationCenter.BRIDGEJS_READY)
    }

    /**
     * The primary constructor runs first, so listeners and the observer are registered before the
     * given pattern replaces the default Mild one.
     */
    constructor(context: Context, webViewPage: WebViewPage, matchPattern: MatchPattern) : this(context, webViewPage) {
        this.matchPattern = matchPattern
    }

    var context: Context
    var webViewPage: WebViewPage
    /**
     * Creates an empty map when none is given; a passed map is modified in place rather than
     * copied.
     */
    private fun addHeaders(headerMap: MutableMap<String?, String?>?): Map<String?, String?> {
        var headerMap = headerMap
        if (null == headerMap) {
            headerMap = HashMap()
        }
        headerMap["Access-Control-Allow-Credentials"] = "true"
        headerMap["Access-Control-Allow-Origin"] = "*"
        headerMap["Access-Control-Allow-Methods"] = "POST,GET"
        headerMap["Access-Control-Allow-Headers"] = "X-Requested-With"
        return headerMap
    }

    override fun shouldInterceptRequest(view: IWebViewPage?, url: String?, request: WebResourceRequest?): WebResourceResponse? {
        DLog.d("InjectJsModule: shouldInterceptRequest $url")
        return if (TextUtils.isEmpty(url)) {
            null
        } else if (matchPattern.match(url!!)) {
            try {
                val stream = Vector<InputStream>()
                // The response body is these sources back to back in the order added: Android
                // hook, base methods, then one bridge script.
                stream.add(context.assets.open("js/hook-android.js"))

                //注入基础方法
                stream.add(context.assets.open("js/hook-galleon-base.js"))

                //注入bridge js
                if (Bridge2JsManager.isStart) {
                    // A script from injectBridgeList or reassignBridgeJs wins; the repository copy
                    // is loaded only when no local script exists.
                    var jsStr = localBridgeJs
                    if (jsStr == null) {
                        jsStr = Bridge2JsRepoManager.getJs(context)
                    }
                    // Empty or blank scripts are skipped, so the body then holds only the two hook
                    // assets.
                    if (!jsStr.isNullOrEmpty() && !jsStr.isBlank()) {
                        stream.add(ByteArrayInputStream(jsStr.toByteArray(charset("UTF-8"))))
                    }
                    // Logged only when no script was found and the ready notification has not yet
                    // arrived.
                    if (jsStr.isNullOrEmpty() && !isBridgeJsReady) {
                        DLog.e("InjectJsModule: bridge js 还未生成!")
                    }
                } else {
                    //未启用 bridge js 生成时，注入内置的 bridge js
                    DLog.d("InjectJsModule: 注入内置的 bridge js")
                    stream.add(context.assets.open("js/api-android.js"))
                }
                val headerMap = addHeaders(request?.requestHeaders)
                WebResourceResponse("text/plain", "UTF-8", 200, "OK", headerMap, SequenceInputStream(stream.elements()))
            } catch (ioException: Exception) {
                // Any failure, such as a missing asset, is reported and yields null, the same
                // result as a non-matching URL.
                CollectionTryCatchInfo.collectCatchException(ioException)
                ioException.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Never takes over navigation; this module only serves the script.
     */
    override fun shouldOverrideUrlLoading(view: IWebViewPage?, url: String?, request: WebResourceRequest?): Boolean {
        return false
    }

    override fun onPageStarted(view: IWebViewPage?, url: String?, favicon: Bitmap?) {}
    override fun onPageFinished(view: IWebViewPage?, url: String?) {}
    override fun onReceivedError(view: IWebViewPage?, errorCode: Int, description: String?, failingUrl: String?, headers: Map<String, String>?) {}
    override fun onLoadResource(view: IWebViewPage?, url: String?) {}

    /**
     * Decides which request URLs receive the script: Mild tests substring containment, Strict
     * exact equality, Regex a whole-string match.
     */
    sealed class MatchPattern {
        abstract fun match(input: String): Boolean
        class Mild(private val scriptUrl: String) : MatchPattern() {
            override fun match(input: String): Boolean {
                return input.contains(scriptUrl)
            }

        }

        class Strict(private val scriptUrl: String) : MatchPattern() {
            override fun match(input: String): Boolean {
                return scriptUrl == input
            }

        }

        class Regex(private val regex: String) : MatchPattern() {
            override fun match(input: String): Boolean {
                // The pattern is compiled again on every call and must match the entire URL, not
                // just part of it.
                return regex.toRegex().matches(input)
            }

        }
    }

    /**
     * Only sets the flag that silences the missing-script log; the script is neither regenerated
     * nor re-fetched.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any) {
        if (id == NotificationCenter.BRIDGEJS_READY) {
            isBridgeJsReady = true
            DLog.d("InjectJsModule: bridge js is ready!")
        }
    }

    /**
     * [bridgeClass] 对象的 java 类
     * [bridgeObject] 对象实例
     */
    fun registModuleBridgeObject(bridgeClass: Class<*>, bridgeObject: Any): InjectJsModule {
        moduleObjectMap[bridgeClass.name] = bridgeObject
        return this
    }

    /**
     * Keys by the object's runtime class, so a subclass instance is stored under the subclass
     * name.
     */
    fun registModuleBridgeObject(bridgeObject: Any): InjectJsModule {
        return registModuleBridgeObject(bridgeObject.javaClass, bridgeObject)
    }

    fun registModuleBridgeObjects(bridgeObjectList: List<Any>): InjectJsModule {
        for (bridgeObject in bridgeObjectList) {
            registModuleBridgeObject(bridgeObject)
        }
        return this
    }

    fun registModuleBridgeObjects(vararg args: Any): InjectJsModule {
        // Spreads the varargs into a list so both overloads share the same loop.
        return registModuleBridgeObjects(listOf(*args))
    }

    /**
     * 注册 bridge 对象并生成 bridge js
     *
     * @param jsiBridgeObjectList
     * @param hnBridgeClassList   额外参与生成 bridge js 的类
     */
    @JvmOverloads
    fun injectBridgeList(jsiBridgeObjectList: List<Any>, hnBridgeClassList: List<Class<*>>? = null) {

        // 注册bridge对象
        val classes: MutableList<Class<*>> = ArrayList(jsiBridgeObjectList.size)
        // Each object is registered and its class also joins the generation input, keeping the map
        // and the generated script in step.
        for (obj in jsiBridgeObjectList) {
            registModuleBridgeObject(obj.javaClass, obj)
            classes.add(obj.javaClass)
        }

        // Extra classes only take part in script generation; no object is registered for them.
        hnBridgeClassList?.let { classes.addAll(hnBridgeClassList) }

        // 生成 bridge js
        localBridgeJs = Bridge2JsManager.regenerateJsWithoutParse(classes)
    }

    fun injectBridgeArray(vararg args: Any) {
        injectBridgeList(listOf(*args))
    }

    /**
     * 根据 bridge class 重新生成 bridge js
     *
     * @param args
     */
    fun reassignBridgeJs(vararg args: Class<*>) {
        // Replaces the local script without touching registered objects, so the map and script may
        // then describe different classes.
        localBridgeJs = Bridge2JsManager.regenerateJsWithoutParse(listOf(*args))
    }

    companion object {
        const val INTERCEPT_SDK = "/bridge/bridge_hn"

        /**
         * 日志 tag
         */
        const val TAG = "InjectJsModule"
    }

}
