/*
 * Links a WebView page to the logic engine in both directions. The bridge serves as the JsEngine
 * that the logic side calls to push messages into the page, and also as the page's WebView and
 * Chrome client listener. Prompts raised by page JavaScript are parsed, and page and lifecycle
 * messages go to LogicEngine.sendMessage with this bridge attached; any other prompt goes to the
 * wrapped JsBridge. Outgoing messages are escaped into a JavaScript string literal and run through
 * executeScript, which posts the work to the WebView. Every other callback passes straight through
 * to jsBridge.
 */
package com.priberix.web.blanquilla.logic

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.ViewGroup
import com.priberix.bridge.utils.GsonUtils
import com.priberix.bridge.utils.gsonadapter.GsonAdpaterUtil
import com.priberix.v8.JsEngine
import com.priberix.v8.Message
import com.priberix.v8.MessageType
import com.priberix.v8.Utils
import com.priberix.v8.logic.LogicEngine
import com.priberix.webview.jsbridge.JsBridge
import com.priberix.webview.webview.IWebChromeBaseClientListener
import com.priberix.webview.webview.IWebViewBaseClientListener
import com.priberix.webview.webview.IWebViewPage
import com.priberix.webview.webview.compat.IWebView
import com.priberix.webview.webview.compat.JsPromptResult
import com.priberix.webview.webview.compat.JsResult
import com.priberix.webview.webview.compat.WebResourceRequest
import com.priberix.webview.webview.compat.WebResourceResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class JsCompatBridge(private val context: Context, private val jsBridge: JsBridge, private val webViewPage: IWebViewPage) : JsEngine, IWebChromeBaseClientListener, IWebViewBaseClientListener {
    companion object {
        /**
         * Threshold in characters, 2 * 1024 * 1024 = 2,097,152; executeScript tests script length
         * against it with >=.
         */
        const val URL_MAX_CHARACTER_NUM = 2 * 1024 * 1024
    }

    private var gson: Gson

    init {
        // Registers GsonNumberAdapter for Map<String, Any>, so objects parsed into that type use
        // it instead of Gson's default map handling; this instance only parses incoming prompts,
        // while outgoing JSON uses GsonUtils.g.
        gson = GsonBuilder().registerTypeAdapter(
                object : TypeToken<Map<String, Any>>() {

                }.type, GsonAdpaterUtil.GsonNumberAdapter()).create()
    }

    /**
     * Answers the page's prompt with an empty string, then hands the message text to LogicEngine
     * with this bridge as the engine to reply through; it always returns true, so the prompt
     * counts as handled.
     */
    private fun sendMessageToLogic(message: String, jsPromptResult: JsPromptResult?): Boolean {
        jsPromptResult?.confirm("")
        LogicEngine.sendMessage(context, this, message)
        return true
    }

    override fun executeScript(script: String) {
        // Posting runs the load on the view's UI thread, so callers on any thread can use
        // executeScript.
        webViewPage.getWebView<ViewGroup>().post {
            // Very long scripts go through evaluateJavascript instead of a javascript: URL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && script.length >= URL_MAX_CHARACTER_NUM) {
                webViewPage.dEvaluateJavascript(script, null)
            } else {
                webViewPage.dLoadUrl(script)
            }
        }
    }


    override fun onJsAlert(view: IWebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return jsBridge.onJsAlert(view, url, message, result)
    }

    override fun onJsConfirm(view: IWebView?, url: String?, message: String?, result: JsResult?):Boolean {
        return jsBridge.onJsConfirm(view, url, message, result)
    }

    override fun onJsPrompt(view: IWebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        // The message text is read from defaultValue when that is non-empty, otherwise from
        // message; if neither has text, the prompt is left unhandled here.
        val prompt: String? = if (TextUtils.isEmpty(defaultValue)) message else defaultValue

        if (TextUtils.isEmpty(prompt)) {
            return false
        }
        // Every "jscb_sync:" occurrence is removed before parsing, e.g. "jscb_sync:{...}" becomes
        // "{...}"; the PageMessage branch still forwards the original prompt, not realPrompt.
        val realPrompt = if (prompt!!.contains("jscb_sync")) {
            prompt.replace("jscb_sync:", "")
        } else {
            prompt
        }
        // Text that Utils.parseMessage cannot turn into a Message returns false.
        val parsedMessage = Utils.parseMessage(context, realPrompt, gson) ?: return false
        var isIntercept: Boolean
        isIntercept = if (parsedMessage.type == MessageType.PageMessage) {
            sendMessageToLogic(prompt, result)
        } else if (parsedMessage.type == MessageType.LifecycleMessage) {
            // A lifecycle message is renamed to startLoadResource and reserialized as a one-entry
            // map keyed by its asyncId, e.g. {"<asyncId>": {...}}, before it reaches the logic
            // engine.
            parsedMessage.method = "startLoadResource"
            val mapMessage: MutableMap<String?, Message> = HashMap()
            mapMessage[parsedMessage.asyncId] = parsedMessage
            val reformatPrompt = GsonUtils.g.toJson(mapMessage)
            sendMessageToLogic(reformatPrompt, result)
        } else {
            // Any other message type falls back to jsBridge, which gets the untouched message and
            // defaultValue and decides the return value.
            jsBridge.onJsPrompt(view, url, message, defaultValue, result)
        }
        return isIntercept
    }

    override fun onLoadResource(view:IWebViewPage?,url: String?) {
        jsBridge.onLoadResource(view,url)
    }

    override fun onPageFinished(view: IWebViewPage?, url: String?) {
        jsBridge.onPageFinished(view,url)
    }

    override fun onPageStarted(view: IWebViewPage?, url: String?, favicon: Bitmap?) {
        jsBridge.onPageStarted(view,url,favicon)
    }

    override fun onProgressChanged(view: IWebView?, newProgress: Int) {
        jsBridge.onProgressChanged(view,newProgress)
    }

    override fun onReceivedError(view: IWebViewPage?, errorCode: Int, description: String?, failingUrl: String?, error: Map<String, String>?) {
        jsBridge.onReceivedError(view,errorCode,description,failingUrl,error)
    }

    override fun sendMessageToJs(message: String) {
        var message = message
        // Backslashes are escaped first so that the backslashes added by later replacements are
        // not doubled. Quotes, CR, LF and U+2028/U+2029 would otherwise end or break the
        // single-quoted literal built below; e.g. a'b becomes a\'b.
        message = message.replace("\\", "\\\\")
                .replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")

        // The escaped text becomes the single-quoted argument of window._dm.requestJsMethod; a
        // script of 2,097,152 characters or more takes the evaluateJavascript path in
        // executeScript.
        executeScript(String.format("javascript:window._dm.requestJsMethod('%s')", message))
    }


    override fun shouldInterceptRequest(view: IWebViewPage?, url: String?, request: WebResourceRequest?): WebResourceResponse {
        return jsBridge.shouldInterceptRequest(view,url,request)
    }

    override fun shouldOverrideUrlLoading(view: IWebViewPage?, url: String?, request: WebResourceRequest?): Boolean {
        return jsBridge.shouldOverrideUrlLoading(view,url,request)
    }
}
