/*
 * Single-method hook that takes a method's info and its result and returns a possibly transformed
 * result.
 */
package com.priberix.webview.ext.convert.output

import com.priberix.webview.ext.MethodInfo

interface ResultInterceptor {
    /**
     * 结果过滤后，方便转码成业务想要的形式，比如 Pair<Int,String>
     */
    fun resultIntercept(methodInfo: MethodInfo, result: Any?): Any?
}
