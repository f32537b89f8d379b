/*
 * Calls an asynchronous bridge method by reflection. The declared parameters are split into the
 * one named callback and the rest. The rest are filled by name from the JS data and converted by
 * the validator, then the JS result callback is stored in CallbackContainer and its generated id
 * is passed as the final argument. The method's answer reaches JS only when that id is later given
 * to CallbackContainer.onSuccess or onFailed.
 */
package com.priberix.webview.ext.convert

import com.priberix.bridge.ExcepExecutor
import com.priberix.bridge.IBridgeCallback
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.webview.ext.MethodInfo
import com.priberix.webview.ext.ParamInfo
import com.priberix.webview.ext.convert.input.ParamsValidator
import com.priberix.webview.webview.DLog

/**
 * 异步方法的调用, 原理是 通过反射 调用 JavascriptInterface 实例中的异步方法.<br></br>
 *
 */
internal class JsCallInterfaceAsyncInvoker(private val validator: ParamsValidator) : JsCallInterfaceInvoker {


    companion object {
        private const val TAG = "HnCallInterfaceAsyncInvoker"

        const val CALLBACK_NAME = "callback"
    }


    /**
     * Returns false when a value is missing or the validator rejects the values. Returns true once
     * the method has been called or its exception has been handed to ExcepExecutor with result. A
     * null bridgeObject makes error throw IllegalStateException.
     */
    override fun invoke(
        bridgeClass: Class<*>,
        bridgeObject: Any?,
        methodInfo: MethodInfo,
        data: Map<String, Any>,
        result: IBridgeCallback.IResult
    ): Boolean {
        if (bridgeObject == null) {
            error("请在与前端 JS 通信前, 调用 Bridge2JsManager#registBridgeObject 注册 JavascriptInterface 实例")
        }

        val nonCallbackParamsInfo = ArrayList<ParamInfo>()         //保存非 callback 的参数
        //将前端通过js传递的参数按方法中定义的参数名, 参数类型填充进去
        val allParamsClass = ArrayList<Class<*>>()         //原始方法的参数列表, 用于反射调用
        var hasCallback = false

        methodInfo.params.forEach {
            allParamsClass += it.type
            if (it.name == CALLBACK_NAME) {
                hasCallback = true
            } else {
                nonCallbackParamsInfo += it
            }
        }
        // 原始方法的 参数 列表, 用于与前端传过来的数据均喻
        val paramsLength = methodInfo.params.size - if (hasCallback) 1 else 0

        if (data.size < paramsLength) {
            JsCallInterfaceInvoker.errorLog(
                methodInfo,
                "前端 JS 传递的参数数量与 JavascriptInterface 声明的参数数量不一致, 前端 JS 传递的参数数量为 ${data.size}, JavascriptInterface 声明的参数数量为 ${paramsLength}"
            )
            return false
        }
        //真正调用 原始方法 的 参数列表, 用于对照前端传递出来的数据
        val paramsName = arrayOfNulls<String>(paramsLength)
        val paramsClass = arrayOfNulls<Class<*>>(paramsLength)
        val paramsValues = arrayOfNulls<Any>(paramsLength)
        /**
         * 将前端传入的参数与参数名对应 & Json转对象 & 基本类型转为包装类型
         */
        nonCallbackParamsInfo.forEachIndexed { index, paramInfo ->
            paramsName[index] = paramInfo.name
            paramsClass[index] = paramInfo.type
            // A key that is absent or mapped to null ends the call with false before the method
            // runs; this keeps every array slot filled so requireNoNulls cannot fail.
            paramsValues[index] = data[paramInfo.name]
                ?: run {
                    JsCallInterfaceInvoker.errorLog(methodInfo, "前端 JS 未传入参数名为 ${paramInfo.name} 类型为 ${paramInfo.type} 的参数")
                    return false
                }

        }
        val final = validator.format(paramsValues.requireNoNulls(), paramsClass.requireNoNulls(), paramsName.requireNoNulls(), methodInfo)
            ?: return false
        // 补上 callback 参数
        if (hasCallback) {
            // 保存前端传递过来的回调信息
            val callbackId = CallbackContainer.putCallback(methodInfo.name, result)
            //收集的callbackId 需与 框架变量对应上
            final.add(callbackId)
        }

        try {
            // allParamsClass keeps declared order including the callback type, while final lists
            // the other values and then the id, so the callback must be the last declared
            // parameter and must take a String.
            val method = bridgeClass.getMethod(
                methodInfo.name,
                *(allParamsClass.toTypedArray())
            )
            method.invoke(bridgeObject, *(final.toTypedArray()))
            DLog.d(
                "$TAG: JavascriptInterface 的异步方法 (${methodInfo.className}#${methodInfo.name}) 调用成功"
            )
            return true
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            ExcepExecutor.execute(result, "1000", e)
            // The failure is reported to JS through ExcepExecutor with code "1000", so the call
            // still counts as handled.
            return true
        }
    }


}
