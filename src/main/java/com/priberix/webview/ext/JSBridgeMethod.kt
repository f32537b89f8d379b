/*
 * Describes a bridge method that renders its JavaScript text from a StringBuilder and exposes its
 * data; constants are shared syntax fragments.
 */
package com.priberix.webview.ext

interface JSBridgeMethod<T> {


    /**
     * 生成字符串
     */
    fun create(sb: StringBuilder?): String

    /**
     * 获取数据
     */
    val data: T

    companion object {
        const val SEMICOLON = ";"
        const val FUNCTION = "function"
        const val BLANK = " "
        const val COLON = ":"
        const val comma = ","
    }
}
