/*
 * Coroutine wrappers that suspend until PermissionHelper reports back, plus checks of which
 * permissions are already granted. Each await function sets a one-shot listener before it starts
 * the screen or request, so the result cannot arrive before a listener exists, and the coroutine
 * resumes from that listener. filterNoPermission and hasAllPermission query PermissionChecker
 * directly and need no helper.
 */
@file:JvmName("UtilsKt")

package com.priberix.wms.permission

import android.content.Context
import androidx.core.content.PermissionChecker
import androidx.core.content.PermissionChecker.PERMISSION_GRANTED
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 打开权限页面
 */
suspend fun PermissionHelper.awaitAppSetting() {
    // Resumes with Unit no matter what the user changed in settings, so callers must check
    // permissions again afterwards.
    suspendCoroutine<Unit> {
        setAppSettingListener(object : AppSettingListener {
            override fun onAppSettingResult() {
                it.resume(Unit)
            }
        })
        openAppSetting()
    }
}

/**
 * 打开位置服务设置页面
 */
suspend fun PermissionHelper.awaitLocationSetting() {
    suspendCoroutine<Unit> {
        setAppSettingListener(object : AppSettingListener {
            override fun onAppSettingResult() {
                it.resume(Unit)
            }
        })
        openLocationSetting()
    }
}

/**
 * 权限申请
 */
suspend fun PermissionHelper.awaitRequestPermissionResult(permissions: Array<String>): Array<PermissionResult> {
    // Resumes with the array built by PermissionFragment, in the order of the permissions
    // requested.
    return suspendCoroutine {
        setPermissionListener(object : PermissionListener {
            override fun onPermissionResult(result: Array<PermissionResult>) {
                it.resume(result)
            }
        })
        requestPermissions(permissions)
    }
}

/**
 * 过滤没有申请的权限
 *
 * @param context context
 * @param permissions permissions
 *
 * @return 剩下需要申请的权限, 如果都没有, 则为空[Array]
 */
fun filterNoPermission(context: Context, permissions: Array<String>): Array<String> {
    if (permissions.isEmpty()) {
        // An empty input is returned as the same array, not a copy.
        return permissions
    }
    val result = ArrayList<String>()
    for (permission in permissions) {
        // Example: with CAMERA granted and RECORD_AUDIO not, the input [CAMERA, RECORD_AUDIO]
        // returns [RECORD_AUDIO].
        if (PermissionChecker.checkSelfPermission(context, permission) != PERMISSION_GRANTED) {
            result.add(permission)
        }
    }
    return result.toTypedArray()
}

fun hasAllPermission(context: Context, permissions: Array<String>): Boolean {
    if (permissions.isEmpty()) {
        // True for an empty array; otherwise the loop stops at the first permission not granted.
        return true
    }
    for (permission in permissions) {
        if (PermissionChecker.checkSelfPermission(context, permission) != PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}
