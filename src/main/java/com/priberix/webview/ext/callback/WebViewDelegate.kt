/*
 * A WebView subclass that wraps another WebView and intercepts script calls instead of running
 * them. Both evaluateJavascript and loadUrl log the string, parse a "javascript:name(args)" form
 * with splitJsString, and pass the name and argument text to CallbackContainer.onSuccess. Strings
 * that don't parse are dropped after the log line. post and postDelayed are forwarded to the
 * wrapped view, so Runnables go to its message queue.
 */
package com.priberix.webview.ext.callback

import android.webkit.ValueCallback
import android.webkit.WebView
import com.priberix.webview.ext.convert.CallbackContainer
import com.priberix.webview.webview.DLog
import kotlin.jvm.JvmStatic

/**
 * The superclass is built with the wrapped view's context.
 */
class WebViewDelegate constructor(val webView: WebView) : WebView(webView.context) {

    companion object {
        const val js = "javascript:"
        const val TAG = "WebViewDelegate"

        /**
         * Splits "javascript:callback(args)" into the callback name and its arguments
         */
        @JvmStatic
        fun splitJsString(jsString: String): JsResult? {
            // Example: "javascript:cb('x')" gives script "cb('x')", callBack "cb" and params "x".
            // A string without the prefix, without parentheses, or with an empty name such as
            // "javascript:(1)" returns null.
            var result: JsResult? = null
            val start = if (jsString.startsWith(js)) js.length else -1
            val script = if (start > -1) jsString.substring(start) else null
            if (script != null) {
                // Taking the first '(' and the last ')' keeps nested parentheses in the arguments,
                // so "javascript:f(g(1))" gives "f" and "g(1)".
                val methodIndex = script.indexOfFirst { it == '(' }
                val argIndex = script.indexOfLast { it == ')' }
                val jsResult = if (methodIndex != -1 && argIndex != -1) {
                    val callBack: String = script.substring(0, methodIndex)
                    var params: String = script.substring(methodIndex + 1, argIndex)
                    // Several quoted arguments keep their quotes: "'a','b'" is returned unchanged,
                    // while "'a'" becomes "a".
                    params = if (params.contains("','")) {
                        params
                    } else {
                        removeQuote(params)
                    }
                    JsResult(callBack, params)
                } else {
                    null
                }
                result = if (jsResult == null || jsResult.callBack.isEmpty()
                    || (jsResult.callBack.isEmpty() && jsResult.result.isEmpty())) {
                    null
                } else {
                    jsResult
                }
            }
            return result
        }

        /**
         * 去掉一对单引号
         */
        @JvmStatic
        fun removeQuote(string: String): String {
            var result = string
            // Both ends must be quotes, so start is 0 and end is the last index. "'abc'" becomes
            // "abc", "''" becomes empty, and a lone "'" is unchanged.
            if (string.length >= 2 && string.startsWith("'") && string.endsWith("'")) {
                val start = string.indexOfFirst { it == '\'' }
                val end = string.indexOfLast { it == '\'' }
                if (start != -1 && end != -1) {
                    result = string.substring(start + 1, end)
                }
            }
            return result
        }

        @JvmStatic
        fun getMethodName(callBack: String): String? {
            var result: String? = null
            // Only names starting with "HN_async_" are handled; any other name returns null.
            val callback = if (callBack.startsWith("HN_async_")) callBack else null
            if (callback != null) {
                // Skips the 9-character prefix and keeps text up to the next underscore, so
                // "HN_async_getUser_12" gives "getUser"; with no further underscore it returns
                // null.
                val name = callback.substring(9)
                val index = name.indexOfFirst { it == '_' }
                if (index == -1) {
                    return null
                }
                result = name.substring(0, index)
            }
            return result
        }
    }

    /**
     * The ValueCallback is never invoked, so callers waiting on it get no value.
     */
    override fun evaluateJavascript(url: String, valueCallback: ValueCallback<String>?) {
        DLog.d("$TAG: evaluateJavascript, url = $url")
        this.callHnCallback(url)
    }

    override fun loadUrl(url: String) {
        DLog.d("$TAG: loadUrl, url = $url")
        this.callHnCallback(url)
    }

    private fun callHnCallback(jsString: String) {
        val result = splitJsString(jsString)
        if (result != null) {
            // Only parsed strings reach the container, and the argument text is passed as raw
            // text.
            CallbackContainer.onSuccess(result.callBack, result.result)
        }
    }


    override fun post(action: Runnable): Boolean {
        return webView.post(action)
    }

    override fun postDelayed(action: Runnable, delayMillis: Long): Boolean {
        return webView.postDelayed(action, delayMillis)
    }


}
