/*
 * Warms up React Native instance managers for two fixed bundles before any screen needs them.
 * preloadReactInstanceManager picks a context and calls createCacheInstanceManager for each
 * bundle. That method skips bundles the user lacks access to or that are not yet on disk.
 * Otherwise it has RnModuleManager build and register a manager, then starts loading its JS
 * context in the background so a later page can reuse the warm instance.
 */
package com.priberix.partner.framework.page.rn.bundleshare

import android.app.Activity
import android.content.Context
import com.priberix.gacommon.base.ResourcePath
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.util.biz.BizInfoManager
import java.io.File

object RNInstanceCache {

    /**
     * Tag string for this cache; the log helper below does not use it.
     */
    const val TAG = "RNInstanceCache"
    /**
     * 待缓存的bundle.
     */
    const val BUNDLE_PICKER = "picker/picker.jsbundle"
    /**
     * Both constants are relative paths appended to the RN directory path, and they double as the
     * keys under which RnModuleManager stores the managers.
     */
    const val BUNDLE_INVENTORY2 = "inventory2/inventory2.jsbundle"

    /**
     * 创建被缓存的Manager.
     */
    @JvmStatic
    @JvmOverloads
    fun preloadReactInstanceManager(context: Context? = null) {
        // Debug builds never preload, so in debug each bundle gets its manager only when something
        // else creates it.
        if (Config.isDebug()) {
            return
        }
        // Context fallback order: an Activity passed in, then MainActivity.mContext, then the
        // application context.
        val con = (context as? Activity) ?: MainActivity.mContext ?: SuperApplication.getContext()
        createCacheInstanceManager(con, BUNDLE_PICKER, RnModuleManager)
        createCacheInstanceManager(con, BUNDLE_INVENTORY2, RnModuleManager)
    }

    fun createCacheInstanceManager(context: Context, bundleName: String, manager: RnModuleManager) {
        if (!BizInfoManager.getInstance().checkModuleAuthWithBundlePath(bundleName)) {
            log("createCacheInstanceManager,[$bundleName] has no auth,return")
            return
        }
        // Built by plain string concatenation with no separator added.
        val bundleFilePath = getBundleFilePath(context, bundleName)
        //文件没下载不去动态加载
        if (!File(bundleFilePath).exists()) {
            log("createCacheInstanceManager,no file found[$bundleFilePath],return")
            return
        }
        // The callback finishes the shared builder by pointing it at the downloaded file and
        // building the manager; RnModuleManager stores the result under bundleName.
        val instManager = manager.createNewManager(context, bundleName) { builder ->
            builder.setJSBundleFile(bundleFilePath)
            builder.setUseDeveloperSupport(false)
            builder.build()
        }
        instManager?.apply {
            // A manager stored earlier may already be creating its context, and creating it twice
            // is avoided.
            if (!hasStartedCreatingInitialContext()) {//防止重复创建
                createReactContextInBackground()
            }
            log("createCacheInstanceManager for[$bundleFilePath] end")
        }
    }

    fun getBundleFilePath(context: Context, bundleName: String): String {
        return ResourcePath.getRnDirPath(context) + bundleName
    }

    fun log(msg: String) {
    }

}
