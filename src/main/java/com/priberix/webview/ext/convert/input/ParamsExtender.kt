package com.priberix.webview.ext.convert.input

import com.priberix.webview.ext.MethodInfo
import com.priberix.webview.ext.convert.TypeExtend

/**
 * Description: 输入参数类型延展器
 * 此接口用于类型纠正异常时被调用，来判断类型能否转换，以及转换结果是什么
 *
 * @see [ParamsValidatorStrict]、[com.priberix.webview.ext.Bridge2JsManager]
 */
interface ParamsExtender {
    /**
     * @param methodInfo 方法信息
     * @param value      参数数据
     * @param type       参数声明类型
     * @return 可转换后的类型
     */
    fun paramsExtend(methodInfo: MethodInfo, value: Any, type: Class<out Any?>): TypeExtend?
}
