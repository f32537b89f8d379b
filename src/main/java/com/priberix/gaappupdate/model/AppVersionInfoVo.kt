/*
 * Holds one update check result for an app and flattens it into a map whose keys match the
 * property names.
 */
package com.priberix.gaappupdate.model

/**
 * 更新信息
 * */
data class AppVersionInfoVo(
    val appId: Long, //appId
    val needUpdate: Boolean, //是否需要更新
    var updateType: Int, //更新类型
    val versionCode: String, //更新versionCode
    val versionName: String, //更新版本
    val platform: Int, //更新平台
    val downloadPath: String, //下载地址
    val updateExplain: String, //更新原因
    val updateText: String, //更新补充说明
) {
    // 转换成HashMap对象
    fun toHashMap(): HashMap<String, Any?> {
        // The values are typed Any? so that Long, Boolean, Int and String fields fit in one map,
        // and each call builds a new map.
        val hashMap = hashMapOf<String, Any?>()
        hashMap["appId"] = appId
        hashMap["needUpdate"] = needUpdate
        // updateType is a var, so the map keeps whatever value it holds at the time of the call.
        hashMap["updateType"] = updateType
        hashMap["versionCode"] = versionCode
        hashMap["versionName"] = versionName
        hashMap["platform"] = platform
        hashMap["downloadPath"] = downloadPath
        hashMap["updateExplain"] = updateExplain
        hashMap["updateText"] = updateText
        return hashMap
    }
}
