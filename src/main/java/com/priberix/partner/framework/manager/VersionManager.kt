/*
 * Wraps the ApkVersionManager update library for this app. initAppUpdate registers the context,
 * the SUPER app type and a ParamsConfig holding the host, the endpoint path, the headers and the
 * body params. checkAPPVersion turns an int into an update mode and requests the version.
 * downloadApkAndInstall passes a URL and this app's package name to the library's download call.
 * The store, vendor and user IDs are given as lambdas, so they are read each time the library
 * calls them, not once at init.
 */
package com.priberix.partner.framework.manager

import android.content.Context
import com.priberix.gaappupdate.APPType
import com.priberix.gaappupdate.ApkVersionManager
import com.priberix.gaappupdate.HeaderParams
import com.priberix.gaappupdate.ParamsConfig
import com.priberix.gaappupdate.model.UpdatePlatform
import com.priberix.gaappupdate.model.UpdateType
import com.priberix.partner.framework.R
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.biz.BizUtils

/**
 * App更新控制管理
 *
 */
object VersionManager {

    /**
     * 检查APP版本更新
     */
    fun checkAPPVersion(type: Int) {
        // Matches the int against each mode's ordinal. Any value that matches no mode, such as -1,
        // falls back to Update_Install.
        val updateType = when {
            type == UpdateType.Update_Install.ordinal -> UpdateType.Update_Install
            type == UpdateType.Update_Only.ordinal -> UpdateType.Update_Only
            type == UpdateType.Update_No_Tip.ordinal -> UpdateType.Update_No_Tip
            else -> UpdateType.Update_Install
        }
        // Sets three resource IDs on the library each time, before the version request is made.
        ApkVersionManager.setResIDs(
            R.string.empty_str,
            R.drawable.bg_transparent,
            R.drawable.galike_update_backgroud_4
        )
        ApkVersionManager.getInstance().getAppVersionV2(updateType, null)
    }

    /**
     * 下载更新文件并安装
     */
    fun downloadApkAndInstall(url: String) {
        // The package name comes from the application context, not from the caller, so the
        // download always targets this app's own package.
        val packageName = SuperApplication.getContext().applicationInfo.packageName
        val instance = ApkVersionManager.getInstance()
        instance.downloadApk(url, packageName)
    }

    /**
     * 初始化app版本更新框架
     */
    fun initAppUpdate(context: Context) {
        // The app type appears twice: as the ordinal string in the appTypeEnum header and as the
        // int ordinal in appId. A null version name becomes an empty string in both versionCode
        // fields.
        ApkVersionManager.init(
            context,
            APPType.SUPER,
            ParamsConfig(
                netHostUrl = NetMethod.getNessauUrl(),
                netMethod = "/appInfo/isNeedUpdate",
                packageName = SuperApplication.getContext().applicationInfo.packageName,
                headers = HeaderParams(
                    appTypeEnum = APPType.SUPER.ordinal.toString(),
                    versionCode = AndroidUtil.getAppVersionName().orEmpty(),
                    platform = "ANDROID",
                    dynamicParamsCallBack =  { hashMapOf<String, Any>("storeId" to BizUtils.getStoreId(), "venderId" to BizUtils.getVenderId()) }
                ),
                params = {
                    hashMapOf<String, Any>(
                        "appId" to APPType.SUPER.ordinal,
                        "platform" to UpdatePlatform.ANDROID.ordinal,
                        "userId" to BizUtils.getUserId(),
                        "versionCode" to AndroidUtil.getAppVersionName().orEmpty(),
                        "storeId" to BizUtils.getStoreId(),
                        "venderId" to BizUtils.getVenderId()
                    )
                }
            )
        )
    }
}
