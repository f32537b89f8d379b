/*
 * Confirm handler for the V2 tip that downloads appVersionInfoVo.downloadPath using the running
 * activity's own package name.
 */
package com.priberix.gaappupdate

import android.app.Activity
import com.priberix.gaappupdate.model.AppVersionInfoVo
import com.priberix.gaappupdate.view.AppUpdateDialog

class ShowUpdateTipV2ConfirmListener(private val manager: ApkVersionManager,
                                     private val appVersionInfoVo: AppVersionInfoVo,
                                     private val activity: Activity): AppUpdateDialog.OnConfirmClickLisenter {
    override fun update() {
        val downloadPath = appVersionInfoVo.downloadPath
        val packageName = activity.packageName
        // This is the only confirm handler here that passes the extra true argument to
        // downloadApk.
        manager.downloadApk(downloadPath, packageName,true)//强制安装
    }
}
