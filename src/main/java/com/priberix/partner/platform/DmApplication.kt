/*
 * Prepares the application process in two stages. attachBaseContext records the launch start time
 * and configures language handling, then onCreate registers fixed build information. Only in the
 * main process does onCreate also publish the singleton, register navigation routes and load
 * update settings. The companion's getApplication returns that singleton, so it only works in the
 * main process and only after onCreate has run.
 */
package com.priberix.partner.platform

import android.content.Context
import com.priberix.burycode.CollectionAppStartTracer
import com.priberix.i18n.MultiLanguageManager
import com.priberix.i18n.SupportLocal
import com.priberix.partner.framework.BuildInfo
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.network.versionconfirm.VersionConfirm
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.I18nGARouter
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.partner.platform.utils.I18nPreferceStorageAdapter

class DmApplication : SuperApplication() {

    private val tag = "DmApplication"

    override fun attachBaseContext(base: Context) {
        // Both timings are taken before super.attachBaseContext, so the recorded start also covers
        // base context setup.
        CollectionAppStartTracer.recordApplicationCreateStart()
        startTime = System.currentTimeMillis()
        DMLog.d("app lanuch time start :$startTime")
        super.attachBaseContext(base)

        // The default, current and only supported language passed here are all ZH_CN.
        MultiLanguageManager.Builder(this)
            .setRouter(I18nGARouter())
            .setStorageAdapter(I18nPreferceStorageAdapter(this))
            .setDefaultLang(SupportLocal.ZH_CN)
            .setLang(SupportLocal.ZH_CN)
            .setSupportLang(SupportLocal.ZH_CN)
            .build()
    }

    companion object {
        /**
         * Assigned only inside the main-process branch of onCreate; reading it elsewhere or
         * earlier throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: DmApplication
        fun getApplication() = instance
    }

    /**
     * 添加通用header
     */
    private fun generateCommonHeaders() = hashMapOf<String, String>().apply {
        put("userAccountType", "0")
        put("appTypeEnum", "1")
        put("loginType", "3")
        put("identifyType", "1")
        put("overLayFlag","1")
        putAll(BizUtils.getHeader())
    }

    /**
     * The property initializer runs during construction, before attachBaseContext overwrites this
     * with the launch time in epoch milliseconds.
     */
    var startTime: Long = 0L

    override fun onCreate() {
        super.onCreate()
        // Runs in every process, ahead of the main-process check, with hard-coded id, debug flag
        // and version values.
        BuildInfo.init(object : BuildInfo.BuildInfoProvider {
            override fun getApplicationId(): String {
                return "com.priberix.wm.os"
            }

            override fun getDebug(): Boolean {
                return false
            }

            override fun getVersionName(): String {
                return "2.0.8"
            }

            override fun getVersionCode(): Int {
                return 2008
            }
        })
        // Route registration and update setup happen once, in the default process only.
        if (isDefaultMainProcess()) {
            instance = this

            NavigationURL.regist()

            VersionConfirm.initUpdateConfig(this)
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        DMLog.d(tag, "onTerminate")
    }
}
