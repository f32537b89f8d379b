/*
 * Stores and loads a generated script of type T, given a Context.
 */
package com.priberix.webview.ext

import android.content.Context

interface Bridge2JsRepo<T> {

    fun save(context: Context, js: T)
    fun get(context: Context): T
}
