/*
 * Contract for turning a list of items into one generated String.
 */
package com.priberix.webview.ext

interface Bridge2JsGenerator<T> {

    fun generate(dataList: List<T>): String

}
