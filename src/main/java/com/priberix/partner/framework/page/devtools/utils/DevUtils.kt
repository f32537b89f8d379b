/*
 * Keeps each bundle's development environment settings as one JSON map under a single key in the
 * default shared preferences. getHostConfigMap reads and parses that map, setHostConfigByBundle
 * reads it, changes one entry and writes the whole map back, and setHostConfigByMap overwrites or
 * clears it. The object also holds the bundle URL template and the host and port patterns.
 */
package com.priberix.partner.framework.page.devtools.utils

import android.content.Context
import android.preference.PreferenceManager
import com.priberix.gacommon.log.GALog
import com.google.gson.Gson

object DevUtils {
    /**
     * %s is the placeholder for the host part of the URL.
     */
    const val BUNDLE_URL = "http://%s/app.bundle?platform=android&dev=true&hot=false&minify=false"
    const val FACEBOOK_PACKAGE = "com.facebook.react"
    /**
     * react-native SDK类名
     */
    const val DEVSUPPORTMANAGERIMPL_NAME = "DevSupportManagerImpl"
    const val REACTINSTANCEMANAGER_NAME = "ReactInstanceManager"
    const val EXTRA_DEVSUPPORT = "devsupport"
    const val ENV_LOCAL = 1
    const val ENV_BATE = 2
    const val ENV_RELEASE = 3

    /**
     * ip合法验证
     */
    const val IP_REGEX = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

    /**
     * Accepts ports 1024 to 65535 only: for example "8081" matches through [2-9][0-9]{3}, while
     * "80" and "65536" fail.
     */
    const val PORT_REGEX =
        "^(1(02[4-9]|0[3-9][0-9]|[1-9][0-9]{2})|[2-9][0-9]{3}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])\$"


    /**
     * Returns "" when nothing has been saved, which getHostConfigMap treats as no config.
     */
    private fun getHostConfigPF(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context.applicationContext).getString("dm_dev_env_config", "")
    }

    private fun setHostConfigPF(context: Context, hostConfig: String) {
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit().putString("dm_dev_env_config", hostConfig).apply()
    }

    fun getHostConfigMap(context: Context): HashMap<String, Any>? {
        val hostConfigStr = getHostConfigPF(context)
        GALog.Forest.e("getHostConfigMap--->")
        GALog.Forest.e(hostConfigStr)
        GALog.Forest.e("getHostConfigMap---<")
        // The !! relies on the "" default, and an empty string gives null.
        return if (hostConfigStr!!.isEmpty()) {
            null
        } else {
            Gson()
            // Parsing into a raw HashMap makes each value Gson's generic map with numbers as
            // Double, not an EnvInfo.
            Gson().fromJson(hostConfigStr, HashMap::class.java) as HashMap<String, Any>
        }
    }

    /**
     * 按bundle名保存环境配置
     * @param context
     * @param bundleName
     * @param envInfo
     */
    fun setHostConfigByBundle(context: Context, bundleName: String?, envInfo: EnvInfo?) {
        // Other bundles' entries are kept, and an existing entry for bundleName is replaced.
        val hostConfigMap = getHostConfigMap(context) ?: HashMap()
        hostConfigMap[bundleName!!] = envInfo!!
        val gson = Gson()
        val json = gson.toJson(hostConfigMap)
        setHostConfigPF(context, json)
    }

    fun setHostConfigByMap(context: Context, map: HashMap<String, Any>?) {
        // A null map stores "", which getHostConfigMap then reads back as null.
        val json = if (map == null) {
             ""
        } else {
            val gson = Gson()
            val json = gson.toJson(map)
            json
        }
        setHostConfigPF(context, json)
    }
}
