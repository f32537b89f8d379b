/*
 * Defines the common call contract of the sync and async invokers, plus a shared error log.
 */
package com.priberix.webview.ext.convert

import com.priberix.bridge.IBridgeCallback
import com.priberix.webview.ext.MethodInfo
import com.priberix.webview.webview.DLog

/**
 * js 调用的 前端 & Native 通信处理器<br></br>
 *
 */
internal interface JsCallInterfaceInvoker {


    /**
     * Implementations return false after errorLog when a parameter is missing or rejected, and
     * true once the reflected method has been called or its exception reported.
     */
    fun invoke(
         bridgeClass: Class<*>,
         bridgeObject: Any?,
        methodInfo: MethodInfo,
        data: Map<String, Any>,
        result: IBridgeCallback.IResult
    ): Boolean

    companion object {

        private const val TAG = "HnCallInterfaceInvoker"

        @JvmStatic
        fun errorLog(methodInfo: MethodInfo, messageString: String) {
            DLog.e(
                "$TAG: 前端 JS 的${if (methodInfo.isAsync) "异步" else "同步"}方法(${methodInfo.name}) 调用 JavascriptInterface 方法(${methodInfo.className}#${methodInfo.name}) 失败！原因为: $messageString。"
            )
        }
    }
}
