/*
 * Confirm handler for AppUpdateDialog: pressing update starts downloadApk with the stored
 * VersionInfo's downloadPath and the given package name, which may be null.
 */
package com.priberix.gaappupdate

import com.priberix.gaappupdate.model.VersionInfo
import com.priberix.gaappupdate.view.AppUpdateDialog

/**
 * 升级弹窗，点击确认按钮后下载安装包
 */
class ShowUpdateTipOneConfirmListener(private val manager: ApkVersionManager,
                                      private val versionInfo:VersionInfo,
                                      private val packageName:String?): AppUpdateDialog.OnConfirmClickLisenter {
    override fun update() {
        manager.downloadApk(versionInfo.downloadPath,packageName)
    }
}
