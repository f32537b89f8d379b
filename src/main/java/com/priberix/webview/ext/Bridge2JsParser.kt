/*
 * Defines the contract for parsers that read a bridge class, plus a shared helper that logs an
 * error when two classes expose same-named methods, warning that calls may fail.
 */
package com.priberix.webview.ext

import com.priberix.webview.webview.DLog

interface Bridge2JsParser {

    fun parse(bridgeClass: Class<*>)

    companion object {

        private const val TAG = "Bridge2JsParser"

        internal fun checkDuplication(old: MethodInfo, new: MethodInfo) {
            DLog.e("$TAG: 请注意，在 ${old.className} " +
                    "和 ${new.className} 类中，" +
                    "同时存在名叫 ${old.name} 的方法，" +
                    "这可能会导致 ${old.name} 方法调用失败，" +
                    "请保证方法唯一。")
        }
    }
}
