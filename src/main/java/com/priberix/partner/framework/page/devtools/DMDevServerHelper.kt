/*
 * A dev server helper whose bundle URL comes from a per-bundle host config rather than the
 * packager. The URL is chosen once in init from the map DevUtils returns.
 */
package com.priberix.partner.framework.page.devtools

import android.content.Context
import com.priberix.gacommon.log.GALog
import com.priberix.partner.framework.page.devtools.utils.DevUtils
import com.facebook.react.devsupport.DevInternalSettings
import com.facebook.react.devsupport.DevServerHelper
import com.google.gson.internal.LinkedTreeMap

class DMDevServerHelper(context: Context, bundleName: String, settings: DevInternalSettings?, packageName: String?) :
    DevServerHelper(settings, packageName) {

    /**
     * Stays empty unless init finds envType 1 and openEnv true for this bundle.
     */
    var url = ""

    init {
        GALog.e(bundleName)
        val hostConfigMap: HashMap<String, Any>? =
                DevUtils.getHostConfigMap(context)
        if (hostConfigMap != null) {
            val hostConfig = hostConfigMap[bundleName]
            if (hostConfig != null) {
                GALog.e(hostConfig.toString())
                val hostMap = hostConfig as LinkedTreeMap<String, Any>
                // Gson stores untyped JSON numbers as Double, so envType 1 arrives as 1.0 and
                // toInt gives 1. A missing key or another type fails the cast and throws from
                // init.
                val env = hostMap["envType"] as Double
                if (env.toInt() == 1) {
                    val openEnv = hostMap["openEnv"] as Boolean
                    if (openEnv) {
                        val mUrl = hostMap["url"] as String
                        this.url = mUrl
                    }
                }
            }
        }
    }

    /**
     * Ignores jsModulePath, so every module gets the same url, or the empty string.
     */
    override fun getDevServerBundleURL(jsModulePath: String?): String {
        return url
    }
}
