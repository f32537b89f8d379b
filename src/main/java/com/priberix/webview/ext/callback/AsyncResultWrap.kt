/*
 * A mutable holder pairing a callback name with a nullable result value.
 */
package com.priberix.webview.ext.callback

data class AsyncResultWrap(var callback: String, var result: Any?)
