/*
 * Runs runtime-permission requests for a FragmentActivity as coroutines on its lifecycleScope,
 * handing the system prompt and the settings pages to a lazily created PermissionHelper.
 * requestPermission sends only the permissions still missing and awaits the result. It then either
 * runs the listener or shows a dialog that retries the request or opens app settings. In each
 * dialog the left button either ends the process or calls the deny callback. checkPermission goes
 * through requestPermissionOnceByDay, which asks once with no dialogs and then calls the listener,
 * first storing a timestamp in GAStorage when anything stays denied.
 */
package com.priberix.partner.framework.permission

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.R
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.util.less24hours
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.wms.permission.PermissionHelper
import com.priberix.wms.permission.awaitAppSetting
import com.priberix.wms.permission.awaitLocationSetting
import com.priberix.wms.permission.awaitRequestPermissionResult
import com.priberix.wms.permission.filterNoPermission
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

/**
 * 提供权限申请和打开权限设置页功能、流程。
 *
 */
class PermissionCompat(private val activity: FragmentActivity) {

    /**
     * Created on first use with no synchronization, so it must be touched from one thread only;
     * every use here is inside a coroutine launched on the activity's lifecycleScope.
     */
    private val permissionHelper by lazy(LazyThreadSafetyMode.NONE) {
        PermissionHelper(activity = activity)
    }

    /**
     * Used after a denial marked never-ask, when the system prompt can no longer appear, so the
     * right button goes through openAppSetting and nextAction runs only after the user returns
     * from settings.
     */
    private fun showPermissionNeverAskTips(
        noPermissionText: String,
        exitProcess: Boolean = false,
        nextAction: () -> Unit,
        denyListener: (() -> Unit)? = null
    ) {
        val content = SuperApplication.getContext()
            .getString(R.string.permission_never_ask_tips, noPermissionText)
        val showThird = exitProcess
        // With exitProcess the left button reads quit and ends the process with status 0;
        // otherwise it reads negative and calls denyListener if one was given.
        val thirdBtnStringId = if (showThird) R.string.quit else R.string.negative
        OSDialog.OSDBuilder().apply {
            setTitle(activity.getString(R.string.tips))
            setContent(content)
            setShowLeft(true)
            setLeftTitle(activity.getString(thirdBtnStringId))
            setRightTitle(activity.getString(R.string.positive))
            setOutCancel(false)
            setLeftCall {
                if (exitProcess) {
                    exitProcess(0)
                } else {
                    denyListener?.invoke()
                }
            }
            setRightCall { openAppSetting(nextAction) }
        }.dialogBuild().show(activity)

    }

    /**
     * Used when permissions were denied but can still be asked; the right button calls nextAction
     * directly, which in requestPermission starts the request again.
     */
    private fun showPermissionTips(
        noPermissionText: String,
        exitProcess: Boolean = false,
        nextAction: () -> Unit,
        denyListener: (() -> Unit)? = null
    ) {
        val context = SuperApplication.getContext()
        val content = context.getString(R.string.permission_ask_tips, noPermissionText)
        val showThird = exitProcess
        val thirdBtnStringId = if (showThird) R.string.quit else R.string.negative
        OSDialog.OSDBuilder().apply {
            setTitle(activity.getString(R.string.tips))
            setContent(content)
            setShowLeft(true)
            setLeftTitle(activity.getString(thirdBtnStringId))
            setRightTitle(activity.getString(R.string.positive))
            setOutCancel(false)
            setLeftCall {
                if (exitProcess) {
                    exitProcess(0)
                } else {
                    denyListener?.invoke()
                }
            }
            setRightCall { nextAction() }
        }.dialogBuild().show(activity)
    }

    /**
     * @param permissions 需要申请的权限
     * @param exitProcess 是否允许退出进程
     * @param listener 权限申请流程结束之后要执行的逻辑
     */
    fun checkPermission(
        permissions: Array<String>,
        exitProcess: Boolean = false,
        listener: () -> Unit
    ) {
        // Delegates to the once-per-day path, so the listener runs whether or not the permissions
        // end up granted.
        requestPermissionOnceByDay(permissions, exitProcess, listener)
    }

    /**
     * 跳转到当前 App 的系统设置页。返回结果时执行 [nextAction]
     */
    fun openAppSetting(nextAction: () -> Unit) {
        activity.lifecycleScope.launch {
            // Suspends until the settings page returns; nextAction then runs whether or not
            // anything was granted there, so callers must check again.
            permissionHelper.awaitAppSetting()
            nextAction()
        }
    }

    /**
     * 跳转到系统定位设置页。返回结果时执行 [nextAction]
     */
    fun openLocationSetting(nextAction: () -> Unit) {
        activity.lifecycleScope.launch {
            permissionHelper.awaitLocationSetting()
            nextAction()
        }
    }

    /**
     * 1. 权限都通过，执行 [listener]
     * 2. 有权限被拒绝并勾选 "永不再询问"，弹窗提示用户打开设置页
     * 3. 有权限被拒绝未勾选 "永不再询问"，弹窗提示用户重试权限申请
     *
     * @param exitProcess 是否允许退出进程
     * @param listener权限申请通过之后要执行的逻辑
     */
    fun requestPermission(
        permissions: Array<String>,
        exitProcess: Boolean = false,
        listener: () -> Unit,
        denyListener: (() -> Unit)? = null
    ) {
        activity.lifecycleScope.launch {
            // Only missing permissions are requested: for [CAMERA, LOCATION] with CAMERA already
            // granted, only LOCATION is asked, and an empty result skips straight to listener.
            val permissionRequest = filterNoPermission(activity, permissions)
            if (permissionRequest.isEmpty()) {
                listener()
                return@launch
            }
            val permissionRsp = permissionHelper.awaitRequestPermissionResult(permissionRequest)
            // 仍未授予的权限描述
            val noPermissionText = PermissionGroup.getPermissionArrayDesc(filterNoPermission(activity, permissions))
            when {
                // Never-ask is checked before all-granted, so a single permanently denied
                // permission leads to the settings dialog rather than the retry dialog.
                permissionRsp.any { it.isDeniedAndNeverAsk() } -> {
                    showPermissionNeverAskTips(noPermissionText, exitProcess, {
                        // The retry calls requestPermission again with the same permissions,
                        // exitProcess and listener; the filter at its start then skips anything
                        // granted meanwhile.
                        requestPermission(permissions, exitProcess, listener)
                    }, denyListener)
                }
                permissionRsp.all { it.granted } -> {
                    listener()
                }
                else -> {
                    showPermissionTips(noPermissionText, exitProcess, {
                        requestPermission(permissions, exitProcess, listener)
                    }, denyListener)
                }
            }
        }
    }

    fun requestPermissionOnceByDay(
        permissions: Array<String>,
        exitProcess: Boolean = false,
        listener: () -> Unit,
        denyListener: (() -> Unit)? = null
    ) {
        // When less24hours() returns true, no request is made and listener runs at once.
        if (less24hours()) {
            listener()
            return
        }
        activity.lifecycleScope.launch {
            val permissionRequest = filterNoPermission(activity, permissions)
            if (permissionRequest.isEmpty()) {
                listener()
                return@launch
            }
            val permissionRsp = permissionHelper.awaitRequestPermissionResult(permissionRequest)
            val noPermissionText = PermissionGroup.getPermissionArrayDesc(filterNoPermission(activity, permissions))
            val neverAsk = permissionRsp.any { it.isDeniedAndNeverAsk() }
            // The current epoch milliseconds are stored as a string under this key only when at
            // least one requested permission was not granted; listener runs afterwards in every
            // case.
            if (!permissionRsp.all { it.granted }) {
                GAStorage.getInstance().set("com.priberix.sss.reject_permission_time", System.currentTimeMillis().toString())
            }
            listener()
        }
    }
}
