/*
 * Calls a synchronous bridge method by reflection and delivers its result immediately. Every
 * declared parameter is filled by name from the JS data and converted by the validator. The values
 * are passed to the method looked up with the declared types, and the return value is wrapped by
 * ResultProcessor.syncResultWrap. The wrapped value is sent to result as a marked plain string or
 * as Gson JSON.
 */
package com.priberix.webview.ext.convert

import com.priberix.bridge.ExcepExecutor
import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.utils.GsonUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.webview.ext.MethodInfo
import com.priberix.webview.ext.convert.input.ParamsValidator
import com.priberix.webview.ext.convert.output.ResultProcessor
import com.priberix.webview.webview.DLog

/**
 * 同步方法的调用, 原理是 通过反射 调用 JavascriptInterface 实例中的同步方法.<br></br>
 *
 */

internal class JsCallInterfaceSyncInvoker (private val validator: ParamsValidator): JsCallInterfaceInvoker {

    companion object {

        private const val TAG = "HnCallInterfaceSyncInvoker"
    }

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

        // Unlike the async invoker there is no callback parameter to discount, so data needs at
        // least one entry per declared parameter.
        if (data.size < methodInfo.params.size) {
            JsCallInterfaceInvoker.errorLog(
                methodInfo,
                "前端 JS 传递的参数数量与 JavascriptInterface 声明的参数数量不一致, 前端 JS 传递的参数数量为 ${data.size}, JavascriptInterface 声明的参数数量为 ${methodInfo.params.size}"
            )
            return false
        }
        //真正调用 原始方法 的 参数列表, 用于对照前端传递出来的数据
        val paramsName = arrayOfNulls<String>(methodInfo.params.size)
        val paramsType = arrayOfNulls<Class<*>>(methodInfo.params.size)
        val paramsValues = arrayOfNulls<Any>(methodInfo.params.size)
        /***
         * 将前端传入的参数与参数名对应 & Json转对象 & 基本类型转为包装类型
         */
        for ((index, entry) in methodInfo.params.withIndex()) {
            paramsName[index] = entry.name
            paramsType[index] = entry.type
            // A key that is absent or mapped to null stops the call with false, so the arrays are
            // full before requireNoNulls.
            paramsValues[index] = data[entry.name]
                ?: run {
                    JsCallInterfaceInvoker.errorLog(methodInfo, "前端 JS 未传入参数名为 ${entry.name} 类型为 ${entry.type} 的参数")
                    return false
                }
        }
        val final =  validator.format(paramsValues.requireNoNulls(), paramsType.requireNoNulls(), paramsName.requireNoNulls(), methodInfo)
            ?: return false

        // When the method or the wrapping throws, output becomes whatever ExcepExecutor.execute
        // returns for code "1000", and that value is sent like a normal result.
        val output = try {
            val method = bridgeClass.getMethod(methodInfo.name, *paramsType)
            val rawValue = method.invoke(bridgeObject, *(final.toTypedArray()))
            ResultProcessor.syncResultWrap(methodInfo, rawValue)

        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            ExcepExecutor.execute("1000", e)
        }

        /**
         * 对String进行特殊处理，避免 返回参数也是一个Json串, 使用了Json序列化
         * 例如这里返回的是
         * {"code":"111","error_msg":"error222"}
         *那么呢 返回给 js 的就是
         * {\"code\":\"111\",\"error_msg\":\"error222\"}
         * 而这个本身 应该是
         * {"code":"111","error_msg":"error222"}
         这样就不会被转义
         */
        val resultStirng = if (output is String) {
            "PRIBERIX_TYPE[STRING]" + output
        } else {
            // Gson turns a null output into the text null.
            GsonUtils.g.toJson(output)
        }

        result.onResult(resultStirng)

        DLog.d(
            "$TAG: JavascriptInterface 的同步方法 (${methodInfo.className}#${methodInfo.name}) 调用成功, 结果为 $resultStirng"
        )
        // Returns true also when the method threw, because the error output was still delivered to
        // result.
        return true
    }


}
