/*
 * Gates actions behind runtime permissions and the device location switch, using the current
 * MainActivity as the host for requests and dialogs. Each entry point checks the current state
 * first and runs nextAction at once when it is already satisfied. Otherwise it hands the request
 * to the activity's ensurePermission() helper or shows a tips dialog. Location requests chain: a
 * permission grant leads to checkLocationOpen, whose confirm button opens settings and then
 * re-checks.
 */
package com.priberix.partner.framework.permission

import android.app.Activity

import com.priberix.partner.framework.MainActivity
import com.priberix.partner.framework.R
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.util.isLocationOpen
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.wms.permission.hasAllPermission as utilsHasAllPermission

object PagePermissionInterceptor {

    /**
     * 定位是否开启,未开启则提示请开启
     * @param nextAction　开启定位后执行的操作
     * @param denyListener 用户拒绝开启定位后执行的操作
     */
    @JvmStatic
    fun checkLocationOpen(nextAction: () -> Unit, denyListener: (() -> Unit)? = null) {
        // Uses the application context, so this check needs no activity when location is already
        // on.
        if (isLocationOpen(SuperApplication.getContext())) {
            nextAction.invoke()
            return
        }
        // With no main activity the call ends silently, and neither nextAction nor denyListener
        // runs.
        val activity = MainActivity.getMainActivity() ?: return
        // Calling itself again means that after settings the switch is re-checked, so the dialog
        // shows again if location is still off.
        val nextActionAfterGotoSetting = { checkLocationOpen(nextAction, denyListener) }
        activity.showLocationTips(nextActionAfterGotoSetting, denyListener)
    }

    /**
     * 检查权限
     * @param permissions 需要检测的权限
     * @param nextAction 有权限时执行的操作
     */
    @JvmStatic
    fun checkPermissions(permissions: Array<String>, nextAction: () -> Unit) {
        requestPermission(permissions, false, nextAction)
    }

    /**
     * 检查是否有全部所需权限
     * @param permissions 需要检测的权限(无权限时不会主动请求该权限)
     * @param nextAction 有权限时执行的操作
     */
    @JvmStatic
    fun hasAllPermission(permissions: Array<String>, nextAction: () -> Unit) {
        // When any permission is missing nothing runs and nothing is requested.
        hasAllPermission(permissions).run {
            if (this) {
                nextAction()
            }
        }
    }

    @JvmStatic
    fun hasAllPermission(permissions: Array<String>): Boolean {
        // Returning false here also makes requestPermission reach its own null return, so no
        // callback fires.
        val activity = MainActivity.getMainActivity() ?: return false
        return utilsHasAllPermission(activity, permissions)
    }

    /**
     * 请求定位权限，如有权限，且定位未开启,则提示：请开启定位
     * @param nextAction 所需权限后的操作
     * @param denyListener 拒绝权限或用户拒绝开启定位后的操作
     */
    @JvmStatic
    fun requestLocationPermissionAndCheckOpen(nextAction: () -> Unit, denyListener: (() -> Unit)? = null) {
        val nextActionAfterPermission = {
            checkLocationOpen(nextAction, denyListener)
        }
        // denyListener is shared, so it fires both on permission refusal and on declining to
        // enable location.
        requestPermission(PermissionGroup.LOCATION, false, nextActionAfterPermission, denyListener)
    }

    /**
     * 请求权限，无权限时交给当前页面申请
     * @param permissions 权限
     * @param exitProcess 被拒绝权限并且勾选"不再询问"时是否退出进程
     * @param nextAction 所需权限后的操作
     * @param denyListener 拒绝权限后的操作
     */
    @JvmStatic
    fun requestPermission(permissions: Array<String>, exitProcess: Boolean = false, nextAction: () -> Unit, denyListener: (() -> Unit)? = null) {
        if (hasAllPermission(permissions)) {
            nextAction()
            return
        }
        val activity = MainActivity.getMainActivity() ?: return
        // exitProcess and both callbacks pass unchanged to the activity's ensurePermission()
        // helper.
        activity.ensurePermission().requestPermission(permissions, exitProcess, nextAction, denyListener)
    }

    /**
     * 展示开启定位提示
     */
    private fun Activity.showLocationTips(nextAction: () -> Unit, denyListener: (() -> Unit)? = null) {
        OSDialog.create {
            title = getString(R.string.tips)
            content = getString(R.string.location_not_enable_tips)
            showLeft = true
            leftTitle = getString(R.string.negative)
            rightTitle = getString(R.string.positive)
            outCancel = false
            leftCall = { denyListener?.invoke() }
            // nextAction here is the re-check closure from checkLocationOpen, not the caller's
            // original action.
            rightCall = { openLocationSetting(nextAction) }
        }.dialogBuild().show(this)
    }

    /**
     * 检查相机和麦克风权限
     */
    fun checkCameraAndMicroPhonePermission(nextAction: () -> Unit) {
        checkPermissions(PermissionGroup.CAMERA_AND_MICROPHONE, nextAction)
    }

    /**
     * 跳转位置权限开关页
     */
    fun openLocationSetting(nextAction: () -> Unit) {
        // Like the other entry points, this does nothing when no main activity exists.
        val activity = MainActivity.getMainActivity() ?: return
        activity.ensurePermission().openLocationSetting(nextAction)
    }
}
