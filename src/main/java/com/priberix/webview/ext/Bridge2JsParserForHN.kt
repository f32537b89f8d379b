/*
 * Reflects over a bridge class once, turning each public method that has the BridgeMethod
 * annotation into a MethodInfo of type HN. Each MethodInfo is registered in the shared maps and
 * list held by Bridge2JsManager. The interfaceMap entry written at the end marks the class as
 * done, so a second parse of the same class returns at once. Parameters get only a type and no
 * name.
 */
package com.priberix.webview.ext

import com.priberix.bridge.injector.BridgeMethod
import com.priberix.webview.ext.Bridge2JsManager.MethodType
import com.priberix.webview.ext.Bridge2JsManager.allClassStringMap
import com.priberix.webview.ext.Bridge2JsManager.allMethodMap
import com.priberix.webview.ext.Bridge2JsManager.allMethods
import com.priberix.webview.ext.Bridge2JsManager.hnMethodMap
import com.priberix.webview.ext.Bridge2JsManager.interfaceMap

class Bridge2JsParserForHN: Bridge2JsParser{
    override fun parse(bridgeClass: Class<*>) {

        if (interfaceMap.containsKey(bridgeClass)) {
            return
        }

        val methodInfoList = bridgeClass.methods.filter { it.isAnnotationPresent(BridgeMethod::class.java) }
            .map {
                val name = it.name
                val returnType = it.returnType
                val paramList = it.parameterTypes.map { param -> ParamInfo(type = param) }
                // A void return marks the method as async; any other return type makes it sync.
                val isAsync = it.returnType == Void.TYPE
                MethodInfo(
                    name = name,
                    returnType = returnType,
                    params = paramList,
                    isAsync = isAsync,
                    methodType =  MethodType.HN,
                    className = bridgeClass.name
                )
            }
            .also {
                it.forEach { newMethod ->
                    val oldMethodInfo = allMethodMap[newMethod.name]
                    if (null != oldMethodInfo) {
                        Bridge2JsParser.checkDuplication(oldMethodInfo, newMethod)
                    }
                    // A name already seen is first checked against the earlier entry; after that
                    // the new entry replaces it in both maps by name, while allMethods keeps both.
                    allMethodMap[newMethod.name] = newMethod
                    hnMethodMap[newMethod.name] = newMethod
                    allMethods.add(newMethod)
                }
            }
        interfaceMap[bridgeClass] = methodInfoList
        allClassStringMap[bridgeClass.name] = bridgeClass
    }
}
