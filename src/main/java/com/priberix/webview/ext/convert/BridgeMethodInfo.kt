package com.priberix.webview.ext.convert

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Bridge Method的额外信息. 单纯的反射无法拿到方法对应的 参数名/返回参数名 等等， 因此需要通过 注解 来展示定义。<br></br>
 *
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeMethodInfo(
        val jsonKeyNameOfAsyncReturn: Array<String> = [],  // 此变量仅针对异步请求后回调的场景(oncall 或 onSuccess), 含义如同 paramName, 用于给反射到的方法中的参数命名
        val paramName: Array<String> = []   // 同步/异步有效; 用于给反射到的方法中的参数命名
)
