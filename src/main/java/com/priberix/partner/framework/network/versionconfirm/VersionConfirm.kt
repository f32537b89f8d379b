/*
 * Reconfigures networking after a version is chosen. logicAfter rebuilds the app-update manager's
 * request configuration, then points the auth module and the tracking reporter at the current
 * NetMethod URLs. initUpdateConfig passes lambdas for the header and body parameters, so the
 * store, vendor and user ids are read from BizUtils whenever the update manager invokes them, not
 * once at setup.
 */
package com.priberix.partner.framework.network.versionconfirm

import android.content.Context
import com.priberix.gaappupdate.APPType
import com.priberix.gaappupdate.ApkVersionManager
import com.priberix.gaappupdate.HeaderParams
import com.priberix.gaappupdate.ParamsConfig
import com.priberix.gaappupdate.model.UpdatePlatform
import com.priberix.gaauthentication.GAAuth
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.trackingreport.BuryPointManager
import kotlin.jvm.JvmStatic

object VersionConfirm {

    @JvmStatic
    fun updateAuthUrl() {
        // Takes the auth URL NetMethod holds at call time.
        GAAuth.setGlobalDomain(NetMethod.Auth.url)
    }

    /**
     * 初始化更新配置文件
     */
    fun initUpdateConfig(context: Context) {
        val appType: APPType = APPType.GALIKE
        //设置更新地址
        val url: String = NetMethod.nessauUrl
        //设置更新路径
        val path = "/appInfo/isNeedUpdate"
        /**
         * 拼接请求的key-value
         */
        val packagename = SuperApplication.getContext().applicationInfo.packageName
        // appId is the enum position of APPType.SUPER, sent as a string in the header and as a
        // number in the body.
        val appId = APPType.SUPER.ordinal.toString()
        val platform = "ANDROID"

        val versionCode =
            AndroidUtil.getAppVersionName()

        // Extra header values are built fresh on each invocation from BizUtils.
        val headerParams = HeaderParams(appId, versionCode, platform) {
            val value: HashMap<String, Any> = HashMap()
            value["storeId"] = BizUtils.getStoreId()
            value["venderId"] = BizUtils.getVenderId()
            return@HeaderParams value
        }

        ApkVersionManager.init(
            context, appType,
            ParamsConfig(url, path, packagename, headerParams) {
                val value: HashMap<String, Any> = HashMap()
                value["appId"] = APPType.SUPER.ordinal
                value["platform"] = UpdatePlatform.ANDROID.ordinal
                value["userId"] = BizUtils.getUserId()
                // A null version name becomes an empty string here, while the header receives the
                // value as returned.
                value["versionCode"] =
                    AndroidUtil.getAppVersionName() ?: ""
                value["storeId"] = BizUtils.getStoreId()
                value["venderId"] = BizUtils.getVenderId()
                return@ParamsConfig value
            }
        )
        // Selects GALIKE after init, matching the appType passed to init.
        ApkVersionManager.switchAppType(APPType.GALIKE)
    }

    /**
     * Runs after a version is applied, so the update, auth and tracking endpoints follow the newly
     * saved selection.
     */
    fun logicAfter(context: Context) {
        //更新更新接口配置数据
        initUpdateConfig(context)
        //切完记得需要往compoment网络中心更新一次网络环境
        updateAuthUrl()
        updateBuryUrl()
    }

    fun updateBuryUrl() {
        // Reads NetMethod.buryConfigUrl at call time and hands it to the tracking reporter.
        BuryPointManager.getInstance().configReportUrl(NetMethod.buryConfigUrl)
    }

}
