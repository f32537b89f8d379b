/*
 * Process-wide mutable settings for APM log reporting: endpoint paths, host override, app identity
 * and current user. getAPIHost picks the host and buildApmLogParams assembles the request fields
 * that LogBizManager sends with every request. Call updateInfo beforehand so the user fields are
 * included.
 */
package com.priberix.sdk.holmes.biz

import android.content.Context
import android.text.TextUtils
import com.priberix.gacommon.util.StringUtils
import com.priberix.sdk.holmes.utils.LoganUtils
import com.priberix.trackingreport.other.Base64Encoder

class APMBizConfig{

    companion object{

        /**
         * These paths are appended to getAPIHost() to form the full request URLs.
         */
        var APM_VALVE_STRATEGY = "/app/report/init"
        var APM_REPORT_STRATEGY = "/app/report/isUpload"
        var APM_LOG_UPLOAD = "/file/app/logFileUpload"

        /** 环境判断 **/
        var isRelease = false

        var project = "" //项目标示标识

        var appId = "" //项目 appid

        var appName = ""

        var enable = false

        /**
         * Returns a new map on each call, so later changes to the fields do not alter maps already
         * built.
         */
        fun buildApmLogParams(context: Context): HashMap<String, String> {
            val hashMap: HashMap<String, String> = HashMap()
            hashMap["appId"] = appId
            hashMap["appVersion"] = LoganUtils.getAppVersionName(context)
            hashMap["appName"] = appName
            hashMap["deviceId"] = LoganUtils.getUUID(context)
            hashMap["appUnitType"] = LoganUtils.getModel() + "_" + LoganUtils.getBrand()
            hashMap["platform"] = "android"
            hashMap["sdkType"] = "app_android"
            // The user getters turn null into "", so this check skips both unset and empty values,
            // and the `!!` cannot throw.
            if (!TextUtils.isEmpty(mUserId)){
                hashMap["userId"] = mUserId!!
            }
            if (!TextUtils.isEmpty(mUserPhone)){
                // Phone and name are Base64-encoded before sending, while userId is sent as is.
                hashMap["userPhone"] = String(Base64Encoder.encode(mUserPhone?.toByteArray()))
            }
            if (!TextUtils.isEmpty(mUserName)){
                hashMap["userName"] = String(Base64Encoder.encode(mUserName?.toByteArray()))
            }
            return hashMap
        }

        /**
         * The getter never yields null even though the type is nullable.
         */
        var mApmDefineHost: String? = null
        get() = field ?: ""

        var mBuryDefineHost: String? = null
            get() = field ?: ""

        var mUserId: String? = null
            get() = field ?: ""

        var mUserPhone: String? = null
            get() = field ?: ""

        var mUserName: String? = null
            get() = field ?: ""

        /**
         * When no override host is set, the getter gives "" and the built-in default host is
         * returned.
         */
        fun getAPIHost(): String {
            if (!StringUtils.isEmpty(mApmDefineHost)){
                return mApmDefineHost!!
            }
            return "https://apm-log.example"
        }

        /**
         * Passing null clears a field, so that field is left out of later parameter maps.
         */
        fun updateInfo(userId: String?, userPhone: String?, userName: String?){
            mUserId = userId
            mUserPhone = userPhone
            mUserName = userName
        }
    }
}
