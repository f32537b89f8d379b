/*
 * Entry point for a JS message: parses the JSON, finds the registered method for its method name
 * and hands the call to the sync or async invoker. The target instance is looked up by class name,
 * first in moduleObjectMap and then in Bridge2JsManager.globalObjectMap, and the class is looked
 * up in allClassStringMap. Any exception during handling is collected and turns into false.
 */
package com.priberix.webview.ext.convert

import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.utils.gsonadapter.GsonAdpaterUtil
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.webview.ext.Bridge2JsManager
import com.priberix.webview.ext.convert.input.ParamsValidatorStrict
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

/**
 * Web端 与 Native 通信时的结果回调接口<br></br>
 *
 */
class JsCallInterfaceHub(
    /**
     * 前端 JavaScript 调用的 Native 对象集合
     */
    var moduleObjectMap: HashMap<String, Any>
) : IBridgeCallback {


    private val syncInvoker = JsCallInterfaceSyncInvoker(ParamsValidatorStrict())

    private val asyncInvoker = JsCallInterfaceAsyncInvoker(ParamsValidatorStrict())

    //自定义 Gson处理器, 用于处理 Number 类型
    private val gson: Gson = GsonBuilder().registerTypeAdapter(
        object : TypeToken<Map<String?, Any?>?>() {}.type,
        GsonAdpaterUtil.GsonNumberAdapter()
    ).create()


    companion object {

        @JvmStatic
        var isRun = false
    }


    /**
     * Returns whatever handle returns. An exception, such as the IllegalStateException an invoker
     * raises for a missing instance, is collected and printed, and yields false.
     */
    override fun onCallback(value: String, result: IBridgeCallback.IResult): Boolean {
        try {
            return handle(value, result)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return false
    }


    private fun handle(json: String, result: IBridgeCallback.IResult): Boolean {
        val jsModel = gson.fromJson<Map<String, Any>>(
            json,
            object : TypeToken<Map<String, Any>>() {}.type
        )
        // A missing or non-string method becomes an empty name, which finds no entry in
        // jsiMethodMap and yields false.
        val method = (jsModel["method"] as? String ?: "")
        val methodInfo = Bridge2JsManager.jsiMethodMap[method]
        var isSuccess = false
        if (methodInfo != null && methodInfo.methodType == Bridge2JsManager.MethodType.JSI) {
            // A message without a data object makes this cast throw, which onCallback turns into
            // false.
            val data = jsModel["data"] as Map<String, Any>

            // 优先使用 模块注册的 实例对象, 否则使用全局实例对象
            val tempModuleObject = moduleObjectMap[methodInfo.className]
            val realObject = tempModuleObject ?: Bridge2JsManager.globalObjectMap[methodInfo.className]

            // If the class name is not registered, neither invoker runs and the result stays
            // false.
            val bridgeClass = Bridge2JsManager.allClassStringMap[methodInfo.className]
            bridgeClass?.run {
                isSuccess = if (methodInfo.isAsync) {
                    asyncInvoker
                } else {
                    syncInvoker
                }.invoke(
                    this,
                    realObject,
                    methodInfo,
                    data,
                    result
                )

            }
        }

        return isSuccess
    }
}
