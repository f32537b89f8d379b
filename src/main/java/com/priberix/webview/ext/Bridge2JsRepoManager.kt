/*
 * Puts a memory copy and a file copy of the script behind one front. getJs reads memory first and
 * falls back to the file only when memory holds an empty or blank string.
 */
package com.priberix.webview.ext

import android.content.Context

object Bridge2JsRepoManager {

    private val bridge2JsRepoOfMemory: Bridge2JsRepo<String> = Bridge2JsRepoOfMemory()
    private val bridge2JsRepoOfPersist: Bridge2JsRepo<String> = Bridge2JsRepoOfPersist()


    fun getJs(context: Context): String {
        return bridge2JsRepoOfMemory.get(context).takeIf { it.isNotEmpty() && !it.isBlank() }
            ?: bridge2JsRepoOfPersist.get(context)
    }

    fun saveJS(context: Context, jsString: String) {
        bridge2JsRepoOfMemory.save(context, jsString)
        bridge2JsRepoOfPersist.save(context, jsString)
    }

    fun saveJSToMemory(context: Context, jsString: String) {
        bridge2JsRepoOfMemory.save(context, jsString)
    }

    /**
     * getJs keeps returning any non-blank memory copy after this call.
     */
    fun saveJSToPersist(context: Context, jsString: String) {
        bridge2JsRepoOfPersist.save(context, jsString)
    }


}
