/*
 * Keeps a registry of React Native instance managers keyed by bundle path and destroys them when
 * no open page still uses their bundle. createNewManager builds each manager from a shared base
 * builder, lets the caller finish it, registers one more package and stores it. checkManagerLoaded
 * hands a stored manager back for reuse. removeManager and the three clear methods destroy and
 * drop entries. A page counts as using a bundle when its page URL contains the bundle path key.
 * Paths in cacheKeepUrls survive removeManager outside debug builds.
 */
package com.priberix.partner.framework.page.rn.bundleshare

import android.app.Activity
import android.app.Application
import android.content.Context
import com.RNFetchBlob.RNFetchBlobPackage
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.partner.framework.Config
import com.priberix.partner.framework.page.rn.CommonRNPackage
import com.priberix.partner.framework.page.rn.MainReactPackage
import com.priberix.partner.framework.page.rn.RNReactPackage
import com.priberix.partner.framework.page.rn.module.MapPackage
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.alert
import com.priberix.partner.framework.view.navigation.findAllPages
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactInstanceManagerBuilder
import com.facebook.react.ReactPackage
import com.facebook.react.common.LifecycleState

object RnModuleManager {

    private const val TAG = "【RnModuleManager】"
    /**
     * Insertion-ordered map with one manager per bundle path. Storing again under the same path
     * replaces the reference in the map.
     */
    private val managerStack: MutableMap<String, ReactInstanceManager> = linkedMapOf()
    /**
     * Bundle paths whose manager removeManager keeps alive in non-debug builds.
     */
    private val cacheKeepUrls: MutableList<String> = mutableListOf()

    init {
        DMLog.d(TAG, "init")
        cacheKeepUrls.add(Config.PERSONAL_CENTER_PROTOCOL)
    }

    /**
     * Base builder shared by every manager. The current activity is set only when ctx is an
     * Activity. ctx.applicationContext must be an Application or the cast throws.
     */
    private fun newRnManagerBuilder(ctx: Context): ReactInstanceManagerBuilder {
        return ReactInstanceManager.builder()
                .setApplication((ctx.applicationContext) as Application)
                .setCurrentActivity(ctx as? Activity)
                .addPackage(MainReactPackage())
                .addPackage(RNReactPackage())
                .addPackage(RNFetchBlobPackage())
                .addPackage(MapPackage())
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .setNativeModuleCallExceptionHandler { e ->
                    DMLog.d(TAG, "【RN Unknown Error】")
                    // The error alert appears only in tst dev builds and is posted through
                    // ThreadUtils.postOnUIThread. In all builds the stack trace is printed.
                    if (Config.isTstDev()) {
                        ThreadUtils.postOnUIThread {
                            alert(e.message ?: "RN报错")
                        }
                    }
                    e.printStackTrace()
                }
    }

    private fun printCurrentManager() {
        DMLog.d(TAG, "==========[CACHE MANAGER]===============")
        managerStack.forEach { t, u ->
            DMLog.d(TAG, "$t<----->$u")
        }
        DMLog.d(TAG, "==========[CACHE MANAGER]===============")
    }

    /**
     * 返回当前已经存在的Manager
     */
    fun checkManagerLoaded(bundlePath: String, bundleLoaded: Boolean): ReactInstanceManager? {
        // The manager is returned only when bundleLoaded is false. With true the result is always
        // null, for example for "picker/picker.jsbundle" even when it is stored.
        DMLog.d(TAG, "checkLoadedPath:$bundlePath")
        managerStack.forEach { (path, manager) ->
            if (path == bundlePath && !bundleLoaded) {
                DMLog.d(TAG, "existsCacheManager:$manager")
                return manager
            }
        }
        return null
    }

    /**
     * Keeps an entry if its key is in exceptBundlePath or any open page URL contains it, and
     * destroys all others. Example: a page URL ".../picker/picker.jsbundle?x" keeps the picker
     * manager.
     */
    fun clearManagerWithoutAlive(vararg exceptBundlePath: String) {
        val pageList = findAllPages()
        try {
            val iter = managerStack.iterator()
            // Removal goes through the iterator, because changing the map directly while iterating
            // it would throw ConcurrentModificationException.
            while (iter.hasNext()) {
                val entry = iter.next()
                val except = exceptBundlePath.find { it == entry.key }
                val existsPage = pageList.find { it.getPageUrl().contains(entry.key) }
                if (except == null && existsPage == null) {
                    DMLog.d("${entry.key}--->Manager remove!")
                    iter.remove()
                    entry.value.destroy()
                }
            }
            printCurrentManager()
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
    }

    /*
     * 清理特定manager
     */
    fun clearSpecifyManager(vararg specifyPaths: String) {
        // Destroys each stored manager whose key exactly matches one of specifyPaths. Open pages
        // are not checked.
        try {
            val iter = managerStack.iterator()
            while (iter.hasNext()) {
                val entry = iter.next()
                val except = specifyPaths.find {
                    it == entry.key
                }
                if (except != null) {
                    DMLog.d("${entry.key}-->Manager remove!")
                    // Here destroy runs before removal, so an entry whose destroy throws stays in
                    // the map and the loop stops.
                    entry.value.destroy()
                    iter.remove()
                }
            }
            printCurrentManager()
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
    }

    /**
     * 强制清除全部cache
     */
    fun completelyClearManager() {
        // Each destroy has its own try, so one failure does not stop the rest. The map is cleared
        // only after the loop, not during forEach.
        managerStack.forEach { path, manager ->
            DMLog.d(TAG, "clearManager:$path--->$manager")
            try {
                manager.destroy()
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }
        managerStack.clear()
    }

    /**
     * 创建一个新的Mananger
     */
    @Synchronized
    fun createNewManager(ctx: Context, newPath: String,
                         extraCallback: (ReactInstanceManagerBuilder) -> ReactInstanceManager
    ): ReactInstanceManager? {
        // Synchronized on this object. If the builder or the callback throws, nothing is stored
        // and null is returned. The callback must itself call build on the builder it receives.
        DMLog.d(TAG, "addNewPath:$newPath")
        var instManager: ReactInstanceManager? = null
        try {
            instManager = extraCallback(newRnManagerBuilder(ctx))
            instManager?.apply {
                //注册额外的Package
                registerAdditionalPackages(arrayListOf<ReactPackage>(CommonRNPackage(devSupportManager)))
            }
            managerStack[newPath] = instManager
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        printCurrentManager()
        return instManager
    }

    /**
     * cache 被销毁时,检查是否需要destroy,不需要则保留
     *
     * @param path 当前被关闭的cache对应的bundlePath
     * @param release cache被销毁时的回调
     */
    fun removeManager(ctx: Context, path: String, release: () -> Unit) {
        // release is called on every path: at once for kept paths, and otherwise before any
        // manager is destroyed.
        DMLog.d(TAG, "removePath:$path")
        //这些页面不销毁bundle
        //但是debug状态下重启修改重新加载
        if (cacheKeepUrls.contains(path) && !Config.isDebug()) {
            DMLog.d(TAG, "pathInKeep:$path")
            release()
            return
        }
        val pageList = findAllPages()
        var currManager: ReactInstanceManager? = null
        // Keys are unique, so at most one manager matches; a path with no stored manager leaves
        // currManager null and only the map removal runs.
        managerStack.forEach { t, u ->
            if (path == t) {
                currManager = u
                DMLog.d(TAG, "currManager:$currManager")
            }
        }
        var existsPage = false
        // Substring match against each open page URL, the same test clearManagerWithoutAlive uses.
        pageList.forEach {
            if (it.getPageUrl().contains(path)) {
                existsPage = true
            }
        }
        try {
            release()
            //页面栈中已无该bundle的页面,销毁Manager
            if (!existsPage) {
                DMLog.d(TAG, "notInPageStack manager destroy")
                currManager?.apply {
                    // ctx must be an Activity here; otherwise the cast throws, the catch absorbs
                    // it and the entry stays in the map.
                    onHostPause(ctx as Activity)
                    onHostDestroy(ctx as Activity)
                    destroy()
                    DMLog.d(TAG, "currManager has destroyed")
                }
                managerStack.remove(path)
            }
            printCurrentManager()
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
    }
}
