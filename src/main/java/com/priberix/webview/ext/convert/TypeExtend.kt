package com.priberix.webview.ext.convert

/**
 * 拓展类型转换返回对象
 */
data class TypeExtend(var isCast: Boolean, var caseResult: Any?)
