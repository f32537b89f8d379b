package com.priberix.web.blanquilla.res.model

/**
Function :资源更新请求参数
 */
data class ChartsRequestParams(
        var chartsId: String,
        var appId: Int,
        var userId: String,
        var platform: Int,
        var appVersion: String,
        var clientId: String,
        var phone: String,
        var url: String,
        var extend: String,
        var appEnv: Int,
        var venderId: String,
        var storeId: String
)
