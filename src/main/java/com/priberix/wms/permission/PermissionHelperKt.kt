/*
 * Request codes and the fragment tag shared by PermissionHelper and PermissionFragment.
 */
@file:JvmName("PermissionHelperKt")

package com.priberix.wms.permission

const val CODE_PERMISSION = 0x1011
const val CODE_SETTING = 0x1012
const val TAG = "PermissionFragment"
