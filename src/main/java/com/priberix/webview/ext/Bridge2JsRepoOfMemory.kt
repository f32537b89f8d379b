/*
 * Holds the script in one StringBuilder per instance; each save replaces the whole content, and
 * get returns an empty string until the first save.
 */
package com.priberix.webview.ext

import android.content.Context

class Bridge2JsRepoOfMemory : Bridge2JsRepo<String> {

    private val jsContent = StringBuilder()

    override fun save(context: Context, jsString: String) {
        if (jsContent.isNotEmpty()) {
            jsContent.clear()
        }
        jsContent.append(jsString)
    }

    override fun get(context: Context) = jsContent.toString()

}
