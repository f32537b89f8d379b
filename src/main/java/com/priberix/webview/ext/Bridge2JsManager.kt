/*
 * Keeps a registry of bridge classes, each tagged HN or JSI, plus optional global objects keyed by
 * class name, and turns it into bridge JavaScript. Registration calls only write to allClassMap
 * and globalObjectMap under a lock on this object. initAndStartParse later takes that same lock,
 * rebuilds the method tables from the registry, generates JS from allMethods, stores it, and posts
 * BRIDGEJS_READY. Classes must therefore be registered before that call to be included.
 * regenerateJsWithoutParse reuses interfaceMap and only yields JS for classes already present
 * there.
 */
package com.priberix.webview.ext

import android.content.Context
import com.priberix.webview.ext.convert.JsCallInterfaceHub
import com.priberix.webview.ext.convert.input.ParamsExtender
import com.priberix.webview.ext.convert.output.ResultInterceptor
import com.priberix.webview.ext.convert.output.ResultProcessor
import com.priberix.webview.webview.DLog
import com.priberix.webview.webview.WebViewPage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Bridge2JsManager {

    /**
     * Set to true by toggleJsCallInterface, initAndStartParse and regenerateJsWithoutParse;
     * nothing here sets it back to false.
     */
    var isStart: Boolean = false

    /**
     * Read by regenerateJsWithoutParse, keyed by class; cleared at the start of every
     * initAndStartParse run.
     */
    internal val interfaceMap = hashMapOf<Class<*>, List<MethodInfo>>()
    internal val allMethodMap = hashMapOf<String, MethodInfo>()
    internal val jsiMethodMap = hashMapOf<String, MethodInfo>()
    internal val hnMethodMap = hashMapOf<String, MethodInfo>()
    internal val allMethods = arrayListOf<MethodInfo>()
    /**
     * Registration table; unlike the method tables it is not cleared by initAndStartParse, so
     * registrations persist across runs.
     */
    internal val allClassMap = hashMapOf<Class<*>, MethodType>()
    internal val allClassStringMap = hashMapOf<String, Class<*>>()
    /**
     * Keyed by class name, so registering a second object for the same class replaces the first.
     */
    internal val globalObjectMap = hashMapOf<String, Any>()

    internal var paramsExtender: ParamsExtender? = null
    /**
     * Parsers and generator are created lazily on first use, normally inside initAndStartParse.
     */
    private val parserForHN: Bridge2JsParser by lazy { Bridge2JsParserForHN() }
    private val parserForJSI: Bridge2JsParser by lazy { Bridge2JsParserForJSI() }
    private val jsGenerator: Bridge2JsGenerator<MethodInfo> by lazy { Bridge2JsGeneratorImpl() }

    /**
     * Add bridge
     */
    fun addBridge(bridgeClass: Class<*>, bridgeObject: Any, methodType: MethodType): Bridge2JsManager {
        addBridgeClass(bridgeClass, methodType)
        registGlobalBridgeObject(bridgeClass, bridgeObject)
        return this
    }

    /**
     * Add bridge class
     */
    fun addBridgeClass(bridgeClass: Class<*>, methodType: MethodType): Bridge2JsManager {
        // Uses the same lock as initAndStartParse; registering a class again overwrites its
        // earlier type.
        synchronized(this) { allClassMap[bridgeClass] = methodType }
        return this
    }

    /**
     * Add h5-native bridge class
     */
    fun addHnBridgeClass(bridgeClassList: List<Class<*>>): Bridge2JsManager {
        for (jsbClass in bridgeClassList) {
            addBridgeClass(jsbClass, MethodType.HN)
        }
        return this
    }

    fun addHnBridgeClass(vararg args: Class<*>): Bridge2JsManager {
        return addHnBridgeClass(args.asList())
    }

    /**
     * Add JSI bridge class
     */
    fun addJsiBridgeClass(bridgeClassList: List<Class<*>>): Bridge2JsManager {
        for (jsbClass in bridgeClassList) {
            addBridgeClass(jsbClass, MethodType.JSI)
        }
        return this
    }

    fun addJsiBridgeClass(vararg args: Class<*>): Bridge2JsManager {
        return addJsiBridgeClass(args.asList())
    }

    /**
     * op +
     */
    operator fun Bridge2JsManager.plus(pair: Pair<Class<*>, MethodType>) {
        addBridgeClass(pair.first, pair.second)
    }

    /**
     * op +
     */
    operator fun Bridge2JsManager.plus(triple: Triple<Class<*>, Any, MethodType>) {
        addBridge(triple.first, triple.second, triple.third)
    }

    /**
     * create web injector
     */
    @JvmOverloads
    fun createWebInjector(context: Context, webViewPage: WebViewPage, matchPattern: InjectJsModule.MatchPattern? = null): InjectJsModule {
        // With no pattern, the two-argument InjectJsModule constructor is used.
        return if (matchPattern == null) {
            InjectJsModule(context, webViewPage)
        } else {
            InjectJsModule(context, webViewPage, matchPattern)
        }
    }

    /**
     * toggle xxxClass.xxx()
     */
    fun toggleJsCallInterface(): Bridge2JsManager {
        isStart = true
        JsCallInterfaceHub.isRun = true
        return this
    }

    /**
     * async interceptor
     * Intercept the asynchronous calling of exceptions
     */
    fun setAsyncInterceptor(interceptor: ResultInterceptor): Bridge2JsManager {
        ResultProcessor.asyncInterceptor = interceptor
        return this
    }

    /**
     * params extender
     * Used to extend and add JS parameters
     */
    fun setParamsExtender(extender: ParamsExtender): Bridge2JsManager {
        paramsExtender = extender
        return this
    }

    /**
     * sync interceptor
     * Intercept exceptions for synchronous calls
     */
    fun setSyncInterceptor(interceptor: ResultInterceptor): Bridge2JsManager {
        ResultProcessor.syncInterceptor = interceptor
        return this
    }

    /**
     * init and start generate js
     */
    fun initAndStartParse(context: Context) {
        isStart = true
        // Runs asynchronously, so this method returns at once; callers wait for the BRIDGEJS_READY
        // notification instead.
        GlobalScope.launch {
            synchronized(Bridge2JsManager) {
            // Derived tables are emptied so each run reflects only the current registry.
            interfaceMap.clear()
            allMethodMap.clear()
            jsiMethodMap.clear()
            hnMethodMap.clear()
            allMethods.clear()
            allClassStringMap.clear()
            // Any stored JS is loaded into memory first; the freshly generated JS is saved
            // afterwards.
            val cacheJs = Bridge2JsRepoManager.getJs(context)
            if (cacheJs != null) {
                Bridge2JsRepoManager.saveJSToMemory(context, cacheJs)
            }
            DLog.d("Bridge2JsManager: startGenerate flow -> reuse cache")
            for (item in allClassMap) {
                // Exhaustive when used as an expression, so adding a MethodType value needs a
                // parser branch here.
                when (item.value) {
                    MethodType.HN -> parserForHN
                    MethodType.JSI -> parserForJSI
                }.parse(item.key)
            }
            DLog.d("Bridge2JsManager: startGenerate flow -> parse bridge class")
            val bridgeJs = jsGenerator.generate(allMethods)
            DLog.d("Bridge2JsManager: startGenerate flow -> generate bridge js: $bridgeJs")
            Bridge2JsRepoManager.saveJS(context, bridgeJs)
            DLog.d("Bridge2JsManager: startGenerate flow -> storage bridge js")
            }
            // Posted after the lock is released, even when no classes are registered.
            NotificationCenter.postNotificationName(NotificationCenter.BRIDGEJS_READY)
            DLog.d("Bridge2JsManager: startGenerate flow -> notify event")
        }
    }

    /**
     * Regenerate the corresponding js blob according to the existing bridge
     */
    fun regenerateJsWithoutParse(bridgeClassList: List<Class<*>>): String? {
        isStart = true
        val methods = arrayListOf<MethodInfo>()
        bridgeClassList.forEach {
            // The lock is held only for each lookup; classes absent from interfaceMap are skipped.
            // For example, with [A, B] where only A has entries, only A's methods are generated.
            methods.addAll(synchronized(this) { interfaceMap[it] } ?: return@forEach)
        }
        // Returns null instead of generating JS when none of the classes had methods.
        return methods.takeIf { it.isNotEmpty() }?.let {
            jsGenerator.generate(it)
        }
    }

    fun registGlobalBridgeObject(bridgeClass: Class<*>, bridgeObject: Any): Bridge2JsManager {
        synchronized(this) { globalObjectMap[bridgeClass.name] = bridgeObject }
        return this
    }

    /**
     * Bridge class types
     */
    enum class MethodType {
        HN,
        JSI
    }

}
