package com.priberix.gaappupdate.model

/**
 * app版本基本信息
 * */
data class VersionInfo(
        val appTypeEnum: Long,//appId
        val platform: Int,
        val versionCode: Int,//更新versionCode
        val versionName: String,//更新版本名称
        var forcedUpdate: Int,//是否需要强制更新
        val silence: Int,//静默更新类型
        val downloadPath: String,//下载地址
        val storeVenderUp: Int,//更新标识
        val nextVersion: String,//下个版本
        val nextForce: Int,//下个版本升级标识
        val channel: String,//用户渠道
        var info: String,//更新日志标记
        val description: String,//更新日志
)
