/*
 * Implements DevSupportManager by forwarding each method to the DevSupportManagerImpl given at
 * construction, and keeps no state of its own. Reads, writes, callbacks and lifecycle notices all
 * pass straight to that target. Results match the target's, except where Kotlin's declared return
 * types add null checks.
 */
package com.priberix.partner.framework.page.devtools

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.devsupport.DevSupportManagerImpl
import com.facebook.react.devsupport.interfaces.DevOptionHandler
import com.facebook.react.devsupport.interfaces.DevSupportManager
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback
import com.facebook.react.devsupport.interfaces.StackFrame
import com.facebook.react.modules.debug.interfaces.DeveloperSettings
import java.io.File

class DMDevSupportManager(target: DevSupportManagerImpl) : DevSupportManager {
    /**
     * The single delegate. It is set from the constructor argument and not reassigned in this
     * class.
     */
    private var mTarget: DevSupportManagerImpl = target

    override fun addCustomDevOption(optionName: String?, optionHandler: DevOptionHandler?) {
        mTarget.addCustomDevOption(optionName, optionHandler)
    }

    override fun downloadBundleResourceFromUrlSync(resourceURL: String?, outputFile: File?): File? {
        return mTarget.downloadBundleResourceFromUrlSync(resourceURL, outputFile)
    }

    /**
     * Kotlin property syntax here calls the target's getDevSettings getter.
     */
    override fun getDevSettings(): DeveloperSettings {
        return mTarget.devSettings
    }

    override fun getDevSupportEnabled(): Boolean {
        return mTarget.devSupportEnabled
    }

    /**
     * Declared as non-null String, so a null from the target's Java getter fails Kotlin's null
     * check at this return. The same holds for the other String getters.
     */
    override fun getDownloadedJSBundleFile(): String {
        return mTarget.downloadedJSBundleFile
    }

    override fun getJSBundleURLForRemoteDebugging(): String {
        return mTarget.jsBundleURLForRemoteDebugging
    }

    override fun getLastErrorStack(): Array<StackFrame>? {
        return mTarget.lastErrorStack
    }

    /**
     * The nullable return types here and on getLastErrorStack let a null pass through when no
     * error has been recorded.
     */
    override fun getLastErrorTitle(): String? {
        return mTarget.lastErrorTitle
    }

    override fun getSourceMapUrl(): String {
        return mTarget.sourceMapUrl
    }

    override fun getSourceUrl(): String {
        return mTarget.sourceUrl
    }

    override fun handleException(e: Exception?) {
        mTarget.handleException(e)
    }

    override fun handleReloadJS() {
        return mTarget.handleReloadJS()
    }

    override fun hasUpToDateJSBundleInCache(): Boolean {
        return mTarget.hasUpToDateJSBundleInCache()
    }

    override fun hideRedboxDialog() {
        mTarget.hideRedboxDialog()
    }

    /**
     * The packager status reaches the caller through the callback the target invokes, not through
     * this method.
     */
    override fun isPackagerRunning(callback: PackagerStatusCallback?) {
        mTarget.isPackagerRunning(callback)
    }

    override fun onNewReactContextCreated(reactContext: ReactContext?) {
        mTarget.onNewReactContextCreated(reactContext)
    }

    override fun onReactInstanceDestroyed(reactContext: ReactContext?) {
        mTarget.onReactInstanceDestroyed(reactContext)
    }

    override fun reloadJSFromServer(bundleURL: String?) {
        mTarget.reloadJSFromServer(bundleURL)
    }

    override fun reloadSettings() {
        mTarget.reloadSettings()
    }

    /**
     * Assigning the property calls the target's setter, so getDevSupportEnabled reads back the
     * target's value.
     */
    override fun setDevSupportEnabled(isDevSupportEnabled: Boolean) {
        mTarget.devSupportEnabled = isDevSupportEnabled
    }

    override fun showDevOptionsDialog() {
        mTarget.showDevOptionsDialog()
    }

    /**
     * The errorCookie is passed through unchanged, here and in updateJSError.
     */
    override fun showNewJSError(message: String?, details: ReadableArray?, errorCookie: Int) {
        mTarget.showNewJSError(message, details, errorCookie)
    }

    override fun showNewJavaError(message: String?, e: Throwable?) {
        mTarget.showNewJavaError(message, e)
    }

    override fun updateJSError(message: String?, details: ReadableArray?, errorCookie: Int) {
        mTarget.updateJSError(message, details, errorCookie)
    }
}
