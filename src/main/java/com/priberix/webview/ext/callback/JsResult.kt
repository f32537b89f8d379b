/*
 * An immutable pair of a callback name and its argument text, built by splitJsString.
 */
package com.priberix.webview.ext.callback

data class JsResult(val callBack: String, val result: String)
