/*
 * Shows a page listing system permissions and whether each is granted. On init it attaches a
 * lazily built PermissionAdapter to a RecyclerView, sets the title and sends both back controls to
 * the navigator. The adapter's supplier is createPermissionList, which calls hasAllPermission for
 * five permission groups each time it runs. Each call therefore returns freshly checked granted
 * flags, in the fixed order location, storage, camera, phone, microphone.
 */
package com.priberix.partner.platform.page.permission

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.permission.PermissionGroup
import com.priberix.partner.platform.page.task.components.WrapLinerLayoutManager
import com.priberix.wm.os.R
import com.priberix.wms.permission.hasAllPermission

class OSPermissionList(context: Context) : BaseStatusBarPage(context) {

    val adapter: PermissionAdapter by lazy {
        PermissionAdapter {
            createPermissionList(context)
        }
    }

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.partner.platform.page.permission.OSPermissionList",
            "onPageInit"
        )

        // Copies the navigator into a local before super.onPageInit(), so both back listeners
        // below call backward() on this captured value rather than reading the property when
        // clicked.
        val navigator = navigator
        super.onPageInit()
        findViewById<RecyclerView>(R.id.permissionContent).layoutManager =
            WrapLinerLayoutManager(context)
        findViewById<RecyclerView>(R.id.permissionContent).adapter = adapter
        findViewById<TextView>(R.id.tv_title_name).text = "系统授权"
        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener {
            navigator.backward()
        }
        findViewById<LinearLayout>(R.id.ll_title_back).setOnClickListener {
            navigator.backward()
        }
    }

    private fun createPermissionList(context: Context): List<PermissionInfo> {
        // Returns mutableListOf on purpose: PermissionAdapter casts the supplier's result to
        // MutableList and clears and refills it after settings are left.
        return mutableListOf(
            PermissionInfo(
                "允许多点来客访问位置信息权限",
                "方便您配送时使用地图定位功能",
                hasAllPermission(context, PermissionGroup.LOCATION)
            ),
            PermissionInfo(
                "允许多点来客访问存储权限",
                "用于应用更新、缓存和存储图片",
                hasAllPermission(context, PermissionGroup.STORAGE)
            ),
            PermissionInfo(
                "允许多点来客访问相机权限",
                "方便您扫码、拍照时使用相机功能",
                hasAllPermission(context, PermissionGroup.CAMERA)
            ),
            PermissionInfo(
                "允许多点来客访问手机信息权限",
                "开启权限为您进行问题诊断",
                hasAllPermission(context, PermissionGroup.PHONE)
            ),
            PermissionInfo(
                "允许多点来客访问麦克风权限",
                "方便在陈列时使用录像功能",
                hasAllPermission(context, PermissionGroup.MICROPHONE)
            )
        )
    }
}
