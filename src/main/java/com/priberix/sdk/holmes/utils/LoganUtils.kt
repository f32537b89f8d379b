package com.priberix.sdk.holmes.utils

import android.content.Context
import android.os.Build
import com.priberix.sdk.holmes.biz.SharedPrefsHelper
import java.util.UUID

/**
 * Device and app facts the log records carry.
 */
object LoganUtils {

    private const val KEY_UUID = "holmes_uuid"

    @JvmStatic
    fun getAppVersionName(context: Context): String = runCatching {
        // versionName may be null, which also becomes "".
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull() ?: ""

    /** A random id made once and kept in the preferences, so it stays the same for this install. */
    @JvmStatic
    fun getUUID(context: Context): String {
        SharedPrefsHelper.init(context.applicationContext)
        var uuid = SharedPrefsHelper.getValue(KEY_UUID)
        // An empty stored value is replaced too.
        if (uuid.isNullOrEmpty()) {
            uuid = UUID.randomUUID().toString()
            SharedPrefsHelper.setKeyValue(KEY_UUID, uuid)
        }
        return uuid
    }

    @JvmStatic
    fun getModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getBrand(): String = Build.BRAND ?: ""
}
