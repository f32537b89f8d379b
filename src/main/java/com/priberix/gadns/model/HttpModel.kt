package com.priberix.gadns.model

/**
 * http访问的返回结构，与服务器端约定
 */
data class HttpModel<T>(
    var code: String,
    var result: String?,
    var message: String?,
    var msg: String?,
    var data: T
)
