package com.priberix.gadns.model

/**
 * 上报模型，与服务器端约定结构
 */
data class ReportModel(var timestamp: String, var eventCode: String, var detail: String?)
