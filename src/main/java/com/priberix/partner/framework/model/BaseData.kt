package com.priberix.partner.framework.model

/**
 * Desc:接口返回的实体对象模板
 */
data class BaseData(
    var code: String,
    var message: String,
    var success: Boolean,
    var data: Any?
)
