package com.priberix.webview.ext.convert.input

import com.priberix.webview.ext.MethodInfo

/**
 * Description: 传入参数合法性验证
 */
interface ParamsValidator {
    /**
     * 格式化传入参数数据
     *
     * @param paramValues 参数数据
     * @param paramType   参数声明类型
     * @param paramName   参数声明名
     * @param methodInfo  方法信息
     * @return  类型格式正常的数据对象
     */
    fun format(paramValues: Array<Any>, paramType: Array<Class<*>>, paramName: Array<String>, methodInfo: MethodInfo):
            ArrayList<Any>?
}
