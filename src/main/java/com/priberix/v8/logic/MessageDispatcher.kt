/*
 * Routes raw JSON messages from the logic thread by type. Page and lifecycle messages are queued
 * on a MessageHandler for the page's UI engine. Native API calls are offered to IBridgeCallback
 * listeners, first those bound to the JsEngine of the message's pageId, then the general list in
 * order. The first listener whose onCallback returns true handles the call. Synchronous calls
 * return their result string directly, while async calls run on LogicEngine.v8Scope and push their
 * result into V8 through onCallBack; unclaimed calls yield error "1001".
 */
package com.priberix.v8.logic

import android.content.Context

import com.priberix.bridge.ExcepExecutor
import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.utils.GsonUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.v8.JsEngine
import com.priberix.v8.Message
import com.priberix.v8.MessageType
import com.priberix.v8.Utils
import com.priberix.v8.V8Console
import com.priberix.v8.ui.UiEngineHub
import com.google.gson.Gson

import java.util.LinkedList

import kotlinx.coroutines.launch

internal class MessageDispatcher internal constructor(private var context: Context, private var gson: Gson) {

    /**
     * General listeners are searched front to back; addCallbackListener with isTop puts a listener
     * at the front so it gets the first chance.
     */
    internal val callbacks: LinkedList<IBridgeCallback> by lazy { LinkedList<IBridgeCallback>() }

    /**
     * jsEngine 和 IBridgeCallback 绑定用
     */
    private val jsEngineCallbacks: HashMap<JsEngine, LinkedList<IBridgeCallback>> by lazy { HashMap<JsEngine, LinkedList<IBridgeCallback>>() }

    /**
     * Created together with the dispatcher, so its consumer coroutine starts here.
     */
    private val messageHandler: MessageHandler = MessageHandler()

    /**
     * Returns false when the message has no pageId, no engine is registered for it, or no bound
     * listener accepts it. Returns true when a bound listener claims the message, or when one
     * throws, after code "1000" is reported through resultCallback, so the caller stops searching
     * in both cases.
     */
    internal fun findJsEngineCallbacksListener(m: Message, message: String, resultCallback: IBridgeCallback.IResult): Boolean {
        val pageId = m.meta?.pageId ?: return false
        val engine = UiEngineHub.UiEngineMap[pageId] ?: return false
        try {
            return jsEngineCallbacks[engine]?.find { bridge -> bridge.onCallback(message, resultCallback) } != null
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            ExcepExecutor.execute(resultCallback, "1000", e)
        }
        return true
    }

    private fun handleAsyncNativeApi(m: Message) {
        LogicEngine.v8Scope.launch {
            // Wraps the result in a JSON object keyed by asyncId before handing it to onCallBack;
            // e.g. asyncId "7" and result "ok" give {"7":"ok"}.
            val resultCallback = IBridgeCallback.IResult { result ->
                val callbackResultMap = hashMapOf<String?, String>()
                callbackResultMap[m.asyncId] = result
                val stringResult = GsonUtils.g.toJson(callbackResultMap)
                onCallBack(stringResult)
            }
            val finalMessage = GsonUtils.g.toJson(m)
            // 1、JsEngine相关
            if (findJsEngineCallbacksListener(m, finalMessage, resultCallback)) {
                return@launch
            }
            // 2、其他通用的
            val findit = callbacks.find { bridge ->
                try {
                    bridge.onCallback(finalMessage, resultCallback)
                } catch (e: Exception) {
                    ExcepExecutor.execute(resultCallback, "1000", e)
                    // A throwing listener ends the whole coroutine after "1000" is reported, so
                    // later listeners are not tried.
                    return@launch
                }
            }
            if (findit != null) {
                return@launch
            }
            // 不抛异常，底层控制
            try {
                ExcepExecutor.execute(resultCallback, "1001", ExcepExecutor.Excep.METHOD_NOT_EXIST)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }
    }

    private fun handleLifecycleMessage(m: Message, message: String): String {
        // Lifecycle messages are renamed to method "startPageInit" and then queued like page
        // messages.
        m.method = "startPageInit"
        messageHandler.sendMessage(m)
        return ""
    }

    private fun handleNativeApi(m: Message, message: String): String {
        if (m.isAsync) {
            handleAsyncNativeApi(m)
            return ""
        }
        // 同步方法
        var callbackResult = ""
        // 1、JsEngine相关
        if (findJsEngineCallbacksListener(m, message, IBridgeCallback.IResult { result -> callbackResult = result })) {
            return callbackResult
        }
        // 2、其他通用的
        val findit = callbacks.find { bridge ->
            try {
                bridge.onCallback(message, IBridgeCallback.IResult { result -> callbackResult = result })
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                return ExcepExecutor.execute("1000", e)
            }
        }
        if (findit != null) {
            return callbackResult
        }
        return ExcepExecutor.execute("1001", ExcepExecutor.Excep.METHOD_NOT_EXIST)
    }

    private fun handlePageMessage(m: Message, message: String): String {
        messageHandler.sendMessage(m)
        return ""
    }

    // 结果返回JS
    internal fun onCallBack(message: String) {
        // JS回调，结果messages转义后使用单引号字符串包裹
        val msg = message
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")
        // Backslashes are doubled first, so the escapes added by later replacements are not
        // doubled again; e.g. {"a":"it's"} becomes {\"a\":\"it\'s\"} inside the single-quoted
        // literal. Line breaks, including U+2028 and U+2029, cannot end the string early.
        LogicEngine.v8.executeScript("_dm.onJsCallback('$msg')")
    }

    fun addCallbackListener(bridge: IBridgeCallback) {
        addCallbackListener(bridge, false)
    }

    fun addCallbackListener(bridge: IBridgeCallback, isTop: Boolean) {
        if (isTop) {
            callbacks.push(bridge)
        } else {
            callbacks.add(bridge)
        }
    }

    fun addJsEngineCallbacksListener(jsEngine: JsEngine, bridge: IBridgeCallback) {
        jsEngineCallbacks.getOrPut(jsEngine) { LinkedList<IBridgeCallback>() }.add(bridge)
    }

    fun dispatcherMessage(message: String): String {
        V8Console.log("Logic-Thread dispatcherMessage, message = $message")
        // Unparseable messages return an empty string; page and lifecycle messages also return ""
        // at once, since delivery happens later through the queue.
        val m = Utils.parseMessage(context, message, gson) ?: return ""
        return when (m.type) {
            MessageType.PageMessage -> handlePageMessage(m, message)
            MessageType.LifecycleMessage -> handleLifecycleMessage(m, message)
            else -> handleNativeApi(m, message)
        }
    }

    fun removeCallbackListener(bridge: IBridgeCallback) {
        callbacks.remove(bridge)
    }

    fun removeJsEngineCallbacksListener(jsEngine: JsEngine) {
        jsEngineCallbacks.remove(jsEngine)
    }
}
