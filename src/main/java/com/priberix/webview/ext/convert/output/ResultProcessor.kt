/*
 * Prepares method results for the JS side: async results may be unpacked into a key-to-value map,
 * and either path may then be replaced by an installed interceptor. Both interceptors are mutable
 * shared fields, and a missing interceptor or a null interceptor output falls through to the
 * prepared result.
 */
package com.priberix.webview.ext.convert.output

import com.priberix.webview.ext.Bridge2JsManager
import com.priberix.webview.ext.MethodInfo
import com.priberix.webview.ext.callback.WebViewDelegate

internal object ResultProcessor {
    internal var asyncInterceptor: ResultInterceptor? = null
    internal var syncInterceptor: ResultInterceptor? = null

    /**
     * 异步返回前端结果封装
     * 需要根据方法的声明，判断是不是有需要按 key 名称解析的格式
     */
    fun asyncResultWrap(methodName: String, result: Any?): Any? {
        var afterKeyResult: Any? = null
        val methodInfo = Bridge2JsManager.jsiMethodMap[methodName]
        // When no method is registered under methodName, this block is skipped and null is
        // returned rather than result.
        methodInfo?.run {
            //当配置了异步结果的key名称，那么尝试解析key名称
            if (!jsonKeyNameOfAsyncReturn.isNullOrEmpty()) {
                val name = jsonKeyNameOfAsyncReturn!!
                //数据解包
                val list = (result as? String)?.split(",")

                // Each comma-split piece is paired by position with a key name; a count mismatch
                // or a non-String result leaves the map unbuilt, so the raw result is used below.
                if (list != null && list.size == name.size) {
                    afterKeyResult = HashMap<String, String>().also { map ->
                        list.forEachIndexed { index, value ->
                            map[name[index]] = WebViewDelegate.removeQuote(value)
                        }
                    }
                }
            } else {
                afterKeyResult = result
            }

            if (afterKeyResult == null) {
                afterKeyResult = result
            }

            //如果存在结果过滤器，则优先返回过滤器的非空结果
            asyncInterceptor?.run {
                val r = resultIntercept(methodInfo, afterKeyResult)
                if (r != null) {
                    return r
                }
            }
        }
        return afterKeyResult
    }

    /**
     * 同步返回前端结果封装
     */
    fun syncResultWrap(methodInfo: MethodInfo, result: Any?): Any? {
        //如果存在结果过滤器，则优先返回过滤器的非空结果
        syncInterceptor?.let {
            it.resultIntercept(methodInfo, result)?.run {
                return this
            }
        }
        return result
    }
}
