/*
 * Keeps the script in a file named api-android.js, under the directory ResourcePath gives for the
 * Context, and writes and reads it through SdUtil.
 */
package com.priberix.webview.ext

import android.content.Context
import com.priberix.gacommon.base.ResourcePath
import com.priberix.gacommon.base.SdUtil
import java.io.File

class Bridge2JsRepoOfPersist : Bridge2JsRepo<String> {

    companion object {
        /**
         * save and get both build the path here, so they always address the same file.
         */
        fun getApiAndroidJsPath(context: Context): String {
            return ResourcePath.getSourceDirPath(context) + File.separator + "api-android.js"
        }
    }

    override fun save(context: Context, jsString: String) {
        SdUtil.writeJsonToSD2(getApiAndroidJsPath(context), jsString)
    }

    override fun get(context: Context): String {
        // Nothing stored yet (first start): no script.
        return SdUtil.getFileFromSd(getApiAndroidJsPath(context)) ?: ""
    }

}
