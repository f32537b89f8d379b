package com.priberix.partner.framework.permission

import android.Manifest

/**
 * 按用途分组的运行时权限
 */
object PermissionGroup {
    val LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val CAMERA = arrayOf(Manifest.permission.CAMERA)
    val PHONE = arrayOf(Manifest.permission.READ_PHONE_STATE)
    val MICROPHONE = arrayOf(Manifest.permission.RECORD_AUDIO)
    val CAMERA_AND_MICROPHONE = CAMERA + MICROPHONE

    private val groupNames = linkedMapOf(
        LOCATION to "定位",
        STORAGE to "存储",
        CAMERA to "相机",
        PHONE to "电话",
        MICROPHONE to "麦克风"
    )

    /**
     * 权限所属分组的名称，按分组去重后以顿号连接，如 "存储、电话"；不在分组中的权限不显示
     */
    fun getPermissionArrayDesc(permissions: Array<String>): String =
        groupNames.filterKeys { group -> permissions.any { it in group } }.values.joinToString("、")
}
