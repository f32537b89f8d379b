/*
 * Builds MethodInfo entries of type JSI for a bridge class and registers them in the same
 * Bridge2JsManager structures as the HN parser, but in jsiMethodMap instead of hnMethodMap. A
 * method is taken only if it has both JavascriptInterface and BridgeMethodInfo, and that
 * annotation must list exactly one paramName per parameter; any other method is skipped without
 * notice. Parameter names come from that list by position. A class already in interfaceMap is not
 * parsed again.
 */
package com.priberix.webview.ext

import com.priberix.webview.ext.Bridge2JsManager.MethodType
import com.priberix.webview.ext.Bridge2JsManager.allClassStringMap
import com.priberix.webview.ext.Bridge2JsManager.allMethodMap
import com.priberix.webview.ext.Bridge2JsManager.allMethods
import com.priberix.webview.ext.Bridge2JsManager.interfaceMap
import com.priberix.webview.ext.Bridge2JsManager.jsiMethodMap

class Bridge2JsParserForJSI : Bridge2JsParser {
    override fun parse(bridgeClass: Class<*>) {
        if (interfaceMap.containsKey(bridgeClass)) {
            return
        }

        val methodInfoList = bridgeClass.methods.filter {
            it.isAnnotationPresent(android.webkit.JavascriptInterface::class.java)
                    && it.isAnnotationPresent(com.priberix.webview.ext.convert.BridgeMethodInfo::class.java)
                    && it.parameterTypes.size == it.getAnnotation(com.priberix.webview.ext.convert.BridgeMethodInfo::class.java).paramName.size
        }.map {
            // Starts at -1 because it is incremented before use, so the first parameter reads
            // paramName[0]; the size check in the filter keeps the index inside the array.
            var index = -1
            val bridgMethodInfo =
                it.getAnnotation(com.priberix.webview.ext.convert.BridgeMethodInfo::class.java)
            val paramsName = bridgMethodInfo.paramName

            val name = it.name
            val returnType = it.returnType
            val paramList = it.parameterTypes.map { param ->
                index++
                ParamInfo(name = paramsName[index], type = param)
            }
            val isAsync = it.returnType == Void.TYPE
            // An empty jsonKeyNameOfAsyncReturn array becomes null rather than an empty list.
            MethodInfo(
                name = name,
                returnType = returnType,
                params = paramList,
                isAsync = isAsync,
                methodType = MethodType.JSI,
                className = bridgeClass.name,
                jsonKeyNameOfAsyncReturn = if (bridgMethodInfo.jsonKeyNameOfAsyncReturn.isNotEmpty()) bridgMethodInfo.jsonKeyNameOfAsyncReturn.toMutableList() else null
            )
        }.also {
            it.forEach { newMethod ->
                val oldMethodInfo = allMethodMap[newMethod.name]
                if (null != oldMethodInfo) {
                    Bridge2JsParser.checkDuplication(oldMethodInfo, newMethod)
                }
                allMethodMap[newMethod.name] = newMethod
                jsiMethodMap[newMethod.name] = newMethod
                allMethods.add(newMethod)
            }
        }
        interfaceMap[bridgeClass] = methodInfoList
        allClassStringMap[bridgeClass.name] = bridgeClass
    }
}
