package com.priberix.webview.ext.convert.input

import com.priberix.webview.ext.Bridge2JsManager
import com.priberix.webview.ext.MethodInfo
import com.priberix.webview.ext.convert.JsCallInterfaceInvoker
import com.priberix.webview.ext.convert.TypeExtend
import com.priberix.webview.webview.DLog

/**
 * Description: 严格模式参数验证
 */
internal class ParamsValidatorStrict : ParamsValidator {

    companion object {
        private const val TAG = "ParamsValidatorStrict"
    }

    /**
     * 自定义类型转换，先使用安全的转换方案，然后交给延展器处理
     *
     * @param methodInfo 方法信息
     * @param value   传入对象
     * @param type    声明类型
     * @return caseResult 可转换的，转换结果
     */
    private fun typeCast(methodInfo: MethodInfo, value: Any, type: Class<out Any?>): TypeExtend {
        //进行安全的类型转换
        //Long -> Int
        if (value::class == Long::class && type.kotlin == Int::class
            && (value as Long) in Int.MIN_VALUE..Int.MAX_VALUE
        ) {
            // Reached only when the Long fits in Int range, so toInt never truncates; a Long
            // outside that range falls through to the extender.
            return TypeExtend(true, value.toInt())
        }
        //Double -> Float
        if (value::class == Double::class && type.kotlin == Float::class
            && (value as Double) in -Float.MAX_VALUE.toDouble()..Float.MAX_VALUE.toDouble()
        ) {
            // Values within plus or minus Float.MAX_VALUE convert without overflowing to infinity,
            // though precision may be lost, for example 0.1 becomes 0.1f.
            return TypeExtend(true, value.toFloat())
        }
        //TODO 添加其他合理类型转换
        //交给转换拓展器处理
        return Bridge2JsManager.paramsExtender?.paramsExtend(methodInfo, value, type) ?: TypeExtend(
            false,
            null
        )
    }

    /**
     * 格式化传入参数数据
     */
    override fun format(
        paramValues: Array<Any>,
        paramType: Array<Class<*>>,
        paramName: Array<String>,
        methodInfo: MethodInfo
    ): ArrayList<Any>? {
        val array = ArrayList<Any>()
        // Walks paramType, so paramValues must have at least as many entries as paramType or
        // indexing throws.
        paramType.forEachIndexed { index, clazz ->
            val value = paramValues[index] //传入的值
            val paramName = paramName[index] //当前参数名
            // Exact class match or an instance of the declared type is accepted as is.
            if (value::class == clazz.kotlin || clazz.isInstance(value)) {
                array.add(value)
            } else {
                // Bridge2JsManager.paramsExtender 提供外部处理类型转换
                val typeExtend = typeCast(methodInfo, value, clazz)
                // One uncastable argument rejects the whole call with null, so no partial argument
                // list is ever returned.
                if (!typeExtend.isCast) {
                    //方法#参数 声明的参数类型为 clazz 但前端传入的为 value.javaClass
                    JsCallInterfaceInvoker.errorLog(
                        methodInfo,
                        "参数 $paramName 声明的类型为 $clazz，但前端 JS 传入的类型为 ${value.javaClass}"
                    )
                    return null
                } else {
                    //类型纠正成功，拓展转换内容
                    array.add(typeExtend.caseResult!!)
                    //方法#参数 纠正用户前端传入
                    DLog.d(
                        "$TAG: 前端 JS 向 JavascriptInterface 方法(" +
                                "${methodInfo.className}#${methodInfo.name}" +
                                ") 的 $paramName 参数，传入的值类型本来为 ${value.javaClass} " +
                                "现在被纠正为 ${(typeExtend.caseResult?.javaClass ?: "null")}"
                    )
                }
            }
        }

        return array
    }
}
