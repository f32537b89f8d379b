package com.priberix.gaappupdate.model

/**
 * 检查更新返回的对象
 * */
data class VersionLastModel(
        val hasUpdate: Boolean,//是否有更新
        val versionInfo: VersionInfo,//返回的app更新的基本信息
        val storeIds: ArrayList<String>,//门店列表
        val venderIds: List<String>,//供应商列表
)
