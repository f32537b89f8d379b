/*
 * Confirm handler for the V2 tip that downloads appVersionInfoVo.downloadPath, taking the package
 * name from ParamsConfig rather than from an activity.
 */
package com.priberix.gaappupdate

import com.priberix.gaappupdate.model.AppVersionInfoVo
import com.priberix.gaappupdate.view.AppUpdateDialog

class ShowUpdateTipV2ConfigConfirmListener(private val manager: ApkVersionManager,
                                     private val appVersionInfoVo: AppVersionInfoVo,
                                     private val config: ParamsConfig): AppUpdateDialog.OnConfirmClickLisenter {
    override fun update() {
        val downloadPath = appVersionInfoVo.downloadPath
        // The package name comes from configuration, not from the running app.
        val packageName: String = config.packageName
        manager.downloadApk(downloadPath, packageName)
    }
}
