package com.priberix.webview.ext

import java.io.Serializable

/**
 * bridge 方法信息
 */
data class MethodInfo(
        /*方法名*/
        var name: String,
        var returnType: Class<*>,
        /*参数列表*/
        var params: List<ParamInfo>,
        /**
         * 是否是异步方法
         */
        var isAsync: Boolean,
        var methodType: Bridge2JsManager.MethodType,
        /*方法所属类*/
        var className: String,
        /*异步方法返回数据key*/
        var jsonKeyNameOfAsyncReturn: List<String>? = null
) : Serializable
