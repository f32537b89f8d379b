/*
 * Runs one V8 runtime for the logic thread and passes bridge messages between native code and the
 * script inside it. initV8 must come first: it stores the HTTP engine, builds the dispatcher and
 * logic module, and registers that module as a bridge. It then starts a job on the V8 scope that
 * installs the console, timer and prompt natives and loads the bridge script. Outgoing messages
 * are parsed, tied to a page engine, escaped and evaluated as a call to _dm.onJavaRequest. The
 * script calls back through prompt, which feeds the dispatcher, and most failures are collected
 * and printed rather than rethrown.
 */
package com.priberix.v8.logic

import android.content.Context
import android.text.TextUtils
import com.priberix.bridge.BaseBridgeModel
import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.bridge.utils.gsonadapter.GsonAdpaterUtil
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.v8.HttpEngine
import com.priberix.v8.JsEngine
import com.priberix.v8.Message
import com.priberix.v8.Utils
import com.priberix.v8.V8Console
import com.priberix.v8.V8Instance
import com.priberix.v8.ui.UiEngineHub
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

//js引擎管理类
object LogicEngine : JsEngine {

    //v8实例
    var v8Instance = V8Instance("Logic")

    //已经注入成功了吗？
    private var isInjectLogicSdk = false

    //通信消息分发
    internal lateinit var messageDispatcher: MessageDispatcher
    /**
     * Set only in initV8 and registered there as the first bridge.
     */
    private lateinit var logicModule:LogicModule
    /**
     * Lateinit, so reading it before initV8 throws UninitializedPropertyAccessException.
     */
    internal lateinit var httpEngine: HttpEngine
    /**
     * Holds one BaseBridgeModel for each annotated method, appended by collectMethodList; the
     * remove methods here leave it unchanged.
     */
    internal val methods = LinkedList<BaseBridgeModel>()
    /**
     * Holds the fully-qualified names of classes already scanned, so a second instance of the same
     * class adds no duplicate models.
     */
    private val bridgeClass = ArrayList<String>()
    /**
     * The number adapter is registered for the Map<String, *> type; this instance is shared with
     * the dispatcher and with message parsing.
     */
    internal val gson: Gson = GsonBuilder()
        .registerTypeAdapter(object : TypeToken<Map<String, *>>() {}.type,GsonAdpaterUtil.GsonNumberAdapter())
        .create()
    /**
     * Created on the first timer call from the script.
     */
    internal val v8Timer by lazy {
        V8Timer()
    }

    private fun collectMethodList(bridge: IBridgeCallback) {
        // The key is the class, not the instance.
        if (bridgeClass.contains(bridge::class.java.name)) {
            return
        }
        bridgeClass.add(bridge::class.java.name)
        var name = bridge::class.java.simpleName
        val annotation = bridge::class.java.getAnnotation(BridgeClass::class.java)
        // An annotation name equal to "empty_name", compared ignoring case, keeps the simple class
        // name.
        if (annotation != null && !annotation.name.equals("empty_name",true)) {
            name = annotation.name
        }
        // 遍历方法
        bridge::class.java.declaredMethods
            .filter {
                // declaredMethods lists only methods declared on this class, so annotated methods
                // inherited from a superclass are not collected.
                it.isAnnotationPresent(BridgeMethod::class.java)
            }.map {
                val annotationMethod = it.getAnnotation(BridgeMethod::class.java)
                var methodName = it.name
                // An empty annotation name falls back to the Java method name.
                if (!TextUtils.isEmpty(annotationMethod.name)) {
                    methodName = annotationMethod.name
                }
                val model = BaseBridgeModel(name, methodName)
                model.isAsync = annotationMethod.isAsync
                model
            }
            .forEach {
                methods.add(it)
            }
    }

    //添加消息监听
    fun addCallbackListener(bridge: IBridgeCallback) {
        // Dispatcher registration happens on every call, while method collection is skipped for
        // classes already seen; messageDispatcher is lateinit, so this needs initV8 first.
        messageDispatcher.addCallbackListener(bridge)
        collectMethodList(bridge)
    }

    fun addCallbackListeners(bridgeList: List<IBridgeCallback>) {
        bridgeList.forEach {
            addCallbackListener(it)
        }
    }

    //添加消息监听（JS引擎）
    fun addJsEngineCallbacksListener(jsEngine: JsEngine, bridge: IBridgeCallback) {
        // Registers the bridge against a specific engine; its methods go into the same shared list
        // as plain listeners.
        messageDispatcher.addJsEngineCallbacksListener(jsEngine, bridge)
        collectMethodList(bridge)
    }

    fun addJsEngineCallbacksListeners(
        jsEngine: JsEngine,
        bridgeList: List<IBridgeCallback>
    ) {
        bridgeList.forEach {
            addJsEngineCallbacksListener(jsEngine, it)
        }
    }

    /**
     * Queues a Message carrying "clearLogicSdk" and an empty HashMap onto the V8 scope; the method
     * returns before it is sent.
     */
    fun clearLogicSdk() {
        V8Console.log("send clearLogicSdk message")
        v8Scope.launch {
            try {
                val clearMessage = Utils.wrapMessage(
                    Message(
                        "", "clearLogicSdk",
                        HashMap(), null, true, ""
                    )
                )
                sendMessageToJs(clearMessage)
            } catch (error: Exception) {
                CollectionTryCatchInfo.collectCatchException(error)
                error.printStackTrace()
            }
        }
    }

    //执行脚本
    override fun executeScript(script: String) {
        // Runs on the calling thread rather than inside v8Scope, unlike sendMessage.
        try {
            v8.executeScript(script)
        } catch (error: Exception) {
            CollectionTryCatchInfo.collectCatchException(error)
            error.printStackTrace()
        }
    }

    fun executeScriptWithSomeThing(script: String,someThing:(Any)->Unit) {
        try {
            // The script result goes to the callback, and an exception thrown by the callback is
            // caught by the same handler.
            val result = v8.executeScript(script)
            someThing(result)
        } catch (error: Exception) {
            CollectionTryCatchInfo.collectCatchException(error)
            error.printStackTrace()
        }
    }

    //移除指定的消息监听
    fun removeCallbackListener(bridge: IBridgeCallback) {
        // Only the dispatcher entry is removed; bridgeClass keeps the class name, so adding the
        // class again records no new methods.
        messageDispatcher.removeCallbackListener(bridge)
    }

    //移除指定的消息监听
    fun removeCallbackListeners(bridgeList: List<IBridgeCallback>) {
        bridgeList.forEach {
            removeCallbackListener(it)
        }
    }

    //移除消息监听(JSEngine)
    fun removeJsEngineCallbacksListener(jsEngine: JsEngine) {
        messageDispatcher.removeJsEngineCallbacksListener(jsEngine)
    }

    /**
     * Read from v8Instance on each access, so replacing v8Instance changes both this and v8.
     */
    val v8Scope: CoroutineScope
        get() = v8Instance.v8Scope

    val v8: V8
        get() = v8Instance.v8

    //初始化
    fun initV8(context:Context,httpEngine: HttpEngine){
        this.httpEngine = httpEngine
        messageDispatcher = MessageDispatcher(context, gson)
        logicModule = LogicModule(context)
        // The order matters: messageDispatcher must exist before addCallbackListener uses it.
        addCallbackListener(logicModule)
        //初始化引擎
        injectLogicNativeSdk(context)
    }

    //注入完成
    fun injectedLogicSdk(){
        // Nothing in the injection job sets this flag; it changes only when this method is called.
        isInjectLogicSdk = true
    }

    fun isInjectLogicSdk():Boolean{
        return isInjectLogicSdk
    }

    //注入
    private fun injectLogicNativeSdk(context:Context) {
        // Launched asynchronously, so initV8 returns before these globals exist in the script.
        v8Scope.launch {
            val v8Console = V8Object(v8)
            v8.add("v8Console", v8Console)
            v8Console.registerJavaMethod(
                V8Console, "log", "log",
                arrayOf<Class<*>>(String::class.java)
            )
            v8Console.registerJavaMethod(
                V8Console, "error", "error",
                arrayOf<Class<*>>(String::class.java)
            )
            // Closing releases only the Java-side handle; the object stays reachable in the script
            // as the global v8Console.
            v8Console.close()
            // 注册setTimeout方法，用于定时器
            v8.registerJavaMethod({ _, parameters ->
                try {
                    // The delay is read only when the script passes an Int; a missing argument or
                    // a fractional number such as 1.5 gives 0.
                    v8Timer.setTimeout(
                        parameters.get(0) as? V8Function,
                        (parameters.get(1) as? Int)?.toLong() ?: 0
                    )
                } catch (error: Exception) {
                    CollectionTryCatchInfo.collectCatchException(error)
                    error.printStackTrace()
                }
            }, "setTimeout")
            // 注册清楚定时器方法
            v8.registerJavaMethod({ _, parameters ->
                try {
                    // A timer id that is not a String arrives here as null.
                    v8Timer.clearTimeout(parameters.get(0) as? String)
                } catch (error: Exception) {
                    CollectionTryCatchInfo.collectCatchException(error)
                    error.printStackTrace()
                }
            }, "clearTimeout")
            // 注册暂停、恢复定时器方法

            v8.registerJavaMethod({ _, parameters ->
                try {
                    // A missing or non-String id returns from the lambda without touching the
                    // timer.
                    v8Timer.pauseTimeout(parameters.get(0) as? String ?: return@registerJavaMethod)
                } catch (error: Exception) {
                    CollectionTryCatchInfo.collectCatchException(error)
                    error.printStackTrace()
                }
            }, "pauseTimeout")

            v8.registerJavaMethod({ _, parameters ->
                try {
                    v8Timer.resumeTimeout(parameters.get(0) as? String ?: return@registerJavaMethod)
                } catch (error: Exception) {
                    CollectionTryCatchInfo.collectCatchException(error)
                    error.printStackTrace()
                }
            }, "resumeTimeout")

            // 注册setInterval方法，用于定时器
            v8.registerJavaMethod({ _, parameters ->
                try {
                    v8Timer.setInterval(
                        parameters.get(0) as? V8Function,
                        (parameters.get(1) as? Int)?.toLong() ?: 0
                    )
                } catch (error: Exception) {
                    CollectionTryCatchInfo.collectCatchException(error)
                    error.printStackTrace()
                }
            }, "setInterval")
            // 注册清楚定时器方法
            v8.registerJavaMethod({ _, parameters ->
                try {
                    // As with clearTimeout, a non-String id is passed on as null.
                    v8Timer.clearInterval(parameters.get(0) as? String)
                } catch (error: Exception) {
                    CollectionTryCatchInfo.collectCatchException(error)
                    error.printStackTrace()
                }
            }, "clearInterval")

            // 注册暂停、恢复循环定时器方法
            v8.registerJavaMethod({ _, parameters ->
                try {
                    // As with pauseTimeout, a non-String id ends the call early.
                    v8Timer.pauseInterval(parameters.get(0) as? String ?: return@registerJavaMethod)
                } catch (error: Exception) {
                    CollectionTryCatchInfo.collectCatchException(error)
                    error.printStackTrace()
                }
            }, "pauseInterval")

            v8.registerJavaMethod({ _, parameters ->
                try {
                    v8Timer.resumeInterval(parameters.get(0) as? String ?: return@registerJavaMethod)
                } catch (error: Exception) {
                    CollectionTryCatchInfo.collectCatchException(error)
                    error.printStackTrace()
                }
            }, "resumeInterval")

            //processMessage
            v8.registerJavaMethod({ _, parameters ->
                try {
                    // The script's prompt call delivers its string here; null parameters make the
                    // dispatcher receive an empty string.
                    messageDispatcher.dispatcherMessage(parameters?.getString(0) ?: "")
                }catch (error:Exception){
                    CollectionTryCatchInfo.collectCatchException(error)
                    error.printStackTrace()
                }
            }, "prompt")
            try {
                // Both scripts share one try block, so if the bridge asset fails, the location
                // global is never set.
                v8?.executeScript(Utils.assetFile2Str(context, "android-bridge.js"))
                v8?.executeScript("location = {'href':'https://teststatic.example/kayak-project/cabinx_app_logic_thread/dist/index.js'}")
            }catch (error:Exception){
                CollectionTryCatchInfo.collectCatchException(error)
                error.printStackTrace()
            }
        }
    }

    //发送消息前的预处理
    fun sendMessage(context: Context,jsEngine: JsEngine,message: String){
        // Logged on the caller's thread before the work is queued.
        V8Console.log("sendMessage to logic, message = $message, jsEngine = $jsEngine")
        v8Scope.launch {
            /**
             * 处理消息同步的消息
             */
            var messageValue = message
            // The check looks for "jscb_sync" without the colon, while replace strips every
            // "jscb_sync:". For example, "jscb_sync:{...}" becomes "{...}".
            if(message.contains("jscb_sync")){
                messageValue = message.replace("jscb_sync:","")
            }
            //解析消息
            val bridgeMessage = Utils.parseMessage(context,messageValue,gson) ?: return@launch
            //将消息所对应的管道添加引擎对象
            UiEngineHub.addJsEngine(bridgeMessage.meta?.pageId, jsEngine)
            try {
                //发送消息
                sendMessageToJs(Utils.wrapMessage(bridgeMessage))
            }catch (error:Exception){
                CollectionTryCatchInfo.collectCatchException(error)
                error.printStackTrace()
            }
        }
    }

    //发送至逻辑线程js
    override fun sendMessageToJs(message: String) {
        // Escapes the message so it fits in a single-quoted script literal; for example, a'b
        // followed by a newline becomes a\'b\n. U+2028 and U+2029 are escaped because older script
        // engines treat them as line terminators inside string literals.
        var messageStr = ""
        for (s in message.toCharArray()) {
            when (s) {
                '\\' -> messageStr += "\\\\"
                '"' -> messageStr += "\\\""
                '\'' -> messageStr += "\\'"
                '\n' -> messageStr += "\\n"
                '\r' -> messageStr += "\\r"
                '\u2028' -> messageStr += "\\u2028"
                '\u2029' -> messageStr += "\\u2029"
                else -> messageStr += s
            }
        }
        // There is no try block here; sendMessage and clearLogicSdk catch failures and run it on
        // v8Scope, while other callers run it on their own thread.
        v8?.executeScript("_dm.onJavaRequest('$messageStr')")
    }

}
