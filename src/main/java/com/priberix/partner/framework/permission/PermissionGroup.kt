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
}
