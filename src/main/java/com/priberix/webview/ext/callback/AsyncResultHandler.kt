/*
 * A single-method callback contract that receives a nullable AsyncResultWrap.
 */
package com.priberix.webview.ext.callback

interface AsyncResultHandler {
    fun handleResult(result: AsyncResultWrap?)
}
