/*
 * Exposes two features to the JS side through bridge-annotated methods: loading scripts and
 * listing registered bridge methods. importScripts checks the url and passes it to
 * executeScriptFromNetOrFile, which fetches the text and runs it in the shared V8 runtime.
 * _methodList and _methodListSync return the same grouping of LogicEngine.methods.
 */
package com.priberix.v8.logic

import android.content.Context

import com.priberix.bridge.injector.BaseInjectModel
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.v8.V8Console

@BridgeClass
internal class LogicModule(var context: Context) : BaseInjectModel() {

    /**
     * A null script, as returned when fetching yields nothing, is skipped; execution errors are
     * collected and printed, not rethrown.
     */
    private fun executeScriptText(scriptText: String?) {
        if (scriptText != null) {
            try {
                LogicEngine.v8.executeScript(scriptText)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }
    }

    // 执行js文件
    fun executeScriptFromNetOrFile(url: String) {
        V8Console.log("importScripts url = " + url)
        // Any url starting with "http", which covers "https", is fetched over the network;
        // anything else is read as a file path.
        val scriptText = if (url.startsWith("http") || url.startsWith("https")) {
            LogicEngine.httpEngine.get(url, null, null)
        } else {
            LogicEngine.httpEngine.getContentFromFilePath(url)
        }
        executeScriptText(scriptText)
    }

    @BridgeMethod(isAsync = false)
    fun importScripts(data: Map<String, Any?>) {
        val url = data["url"] as? String
        // The safe cast turns a non-String url into null, so it, a missing url and an empty one
        // only log an error.
        if (url.isNullOrEmpty()) {
            V8Console.error("importScripts url is Empty!")
            return
        }
        executeScriptFromNetOrFile(url)
    }

    @BridgeMethod(name = "_methodList")
    fun methods(): Any {
        val methods = LogicEngine.methods
        val result = HashMap<String, HashMap<String, Any>>()
        // Builds one map per className; e.g. async A.x and sync A.y give {domain: A, methods: [x],
        // syncMethods: [y]}.
        methods.forEach {
            var m = result.get(it.className)
            if (m == null) {
                m = HashMap()
                m.set("domain", it.className)
                result.set(it.className, m)
            }
            val key = if (it.isAsync) "methods" else "syncMethods"
            var array = m.getOrPut(key) { arrayListOf<Any>() } as ArrayList<Any>
            array.add(it.method)
        }
        return result.values
    }

    @BridgeMethod(name = "_methodListSync")
    fun methodsSync(): Any {
        return methods()
    }
}
