/*
 * Runs permission requests and settings screens through a PermissionFragment attached to the
 * activity, and passes each result to the listener set beforehand. Callers set a listener first
 * and then call requestPermissions, openAppSetting or openLocationSetting. The fragment calls back
 * into onPermissionResult or onAppSettingResult, which notify the listener once and then clear it.
 * Only one listener of each kind is held, so a second request made before the first returns
 * replaces the first listener.
 */
package com.priberix.wms.permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PermissionHelper constructor(internal val activity: FragmentActivity) {
    var permissions: Array<String>? = null
    private var appSettingListener: AppSettingListener? = null
    private var permissionListener: PermissionListener? = null

    /**
     * Reuses the fragment found by TAG or adds a new one, committing at once so it is attached
     * before the request starts; allowing state loss avoids an exception after the activity state
     * is saved.
     */
    private fun ensureFragment(): Fragment {
        var permissionFragment =
            activity.supportFragmentManager.findFragmentByTag(TAG) as PermissionFragment?
        if (permissionFragment == null) {
            permissionFragment = PermissionFragment()
            activity.supportFragmentManager
                .beginTransaction()
                .add(permissionFragment, TAG)
                .commitNowAllowingStateLoss()
        }
        // Rebinding on every call points a fragment left by an earlier helper at this one.
        permissionFragment.permissionHelper = this
        return permissionFragment
    }

    internal fun onAppSettingResult() {
        appSettingListener?.onAppSettingResult()
        // Cleared after one call, so a later result that arrives without a new listener is
        // ignored.
        appSettingListener = null
    }

    internal fun onPermissionResult(result: Array<PermissionResult>) {
        permissionListener?.onPermissionResult(result)
        permissionListener = null
    }

    fun openAppSetting() {
        val fragment = ensureFragment()
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        fragment.startActivityForResult(intent, CODE_SETTING)
    }

    fun openLocationSetting() {
        val fragment = ensureFragment()
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Uses the same CODE_SETTING as openAppSetting, so both screens report to the app-setting
        // listener.
        fragment.startActivityForResult(intent, CODE_SETTING)
    }

    fun requestPermissions(permissions: Array<String>) {
        this.permissions = permissions
        val fragment = ensureFragment()
        fragment.requestPermissions(permissions, CODE_PERMISSION)
    }

    fun setAppSettingListener(appSettingListener: AppSettingListener) {
        this.appSettingListener = appSettingListener
    }

    fun setPermissionListener(listener: PermissionListener) {
        this.permissionListener = listener
    }
}
