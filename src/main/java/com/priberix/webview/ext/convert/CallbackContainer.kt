/*
 * Keeps the JS result callbacks of asynchronous bridge calls under generated ids until a result
 * for that id arrives. putCallback creates the id and stores the callback. Later, onSuccess or
 * onFailed looks it up, serializes a ResultModel with GsonUtils.g, hands the JSON to the callback
 * and removes the entry, so each id is answered at most once. An unknown or already-answered id is
 * ignored.
 */
package com.priberix.webview.ext.convert

import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.utils.GsonUtils
import com.priberix.webview.ext.callback.WebViewDelegate
import com.priberix.webview.ext.convert.output.ResultProcessor
import com.priberix.webview.webview.DLog

/**
 * 专外用于存放 JavascriptInterface 实例 中异步方法的回调callback.<br></br>
 *
 */
object CallbackContainer {


    private val callbackStore by lazy { HashMap<String, IBridgeCallback.IResult>() }

    const val TAG = "CallbackContainer"

    const val ASYNC_PREFIX = "HN_async_"

    private val idLock = Any()

    private var lastIdTime = 0L

    /**
     * The returned id is what the caller passes on to the bridge method; the stored callback stays
     * until onSuccess or onFailed consumes it.
     */
    fun putCallback(methodName: String, callback: IBridgeCallback.IResult): String {
        val callbackId = generateCallbackId(methodName)
        callbackStore[callbackId] = callback

        return callbackId
    }

    fun getCallback(callbackId: String): IBridgeCallback.IResult? {
        return callbackStore[callbackId]
    }

    /**
     * Ids look like HN_async_<methodName>_<millis>; two calls in the same millisecond 1000 yield
     * ..._1000 and ..._1001, and a clock that moves back still gets lastIdTime + 1.
     */
    fun generateCallbackId(methodName: String): String {

        // The numeric part is the current millisecond, bumped forward when needed so that every
        // id handed out is distinct.
        val idTime = synchronized(idLock) {
            lastIdTime = maxOf(System.currentTimeMillis(), lastIdTime + 1)
            lastIdTime
        }
        return ASYNC_PREFIX + methodName + "_" + idTime
    }


    /**
     * Does nothing unless WebViewDelegate.getMethodName resolves a method name for the id; in that
     * case the callback also stays stored.
     */
    fun onSuccess(callbackId: String, data: Any?) {
        val callbackMethodName = WebViewDelegate.getMethodName(callbackId)
        if (callbackMethodName != null) {
            val callback = getCallback(callbackId)
            if (callback != null) {
                val result = ResultModel()
                result.data = ResultProcessor
                        .asyncResultWrap(callbackMethodName, data)
                val resultJson = GsonUtils.g.toJson(result)
                callback.onResult(resultJson)
                DLog.d("CallbackContainer: JavascriptInterface 的异步方法 ($callbackMethodName) 回调 callback[$callbackId] 成功, 回调结果为 $resultJson")
                callbackStore.remove(callbackId)
            }
        }
    }


    /**
     * Unlike onSuccess it needs no method name lookup; the ResultModel carries only error, with
     * the given code and message, either of which may be null.
     */
    fun onFailed(callbackId: String, code: String?, message: String?) {
        val callback = getCallback(callbackId)
        if (callback != null) {
            val result = ResultModel()
            result.error = ResultModel.Error()
            result.error!!.code = code
            result.error!!.message = message
            callback.onResult(GsonUtils.g.toJson(result))
            callbackStore.remove(callbackId)
        }
    }
}
