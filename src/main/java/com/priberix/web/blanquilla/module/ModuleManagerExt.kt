/*
 * Extension functions that wire modules into the bridge and the logic engine. addAllHNModule adds
 * the base modules, then passes MethodListModule and BroadCastModule with method type HN to
 * Bridge2JsManager. The LogicEngine functions add the base callback listeners, attach a per-page
 * RouterExtModule to a JsEngine, or detach it again.
 */
package com.priberix.web.blanquilla.module

import android.content.Context
import com.priberix.gabridge.page.Page
import com.priberix.proxy.HardWareModule
import com.priberix.proxy.ModuleManager
import com.priberix.proxy.RouterExtModule
import com.priberix.proxy.RouterModule
import com.priberix.proxy.StorageModule
import com.priberix.proxy.SystemModule
import com.priberix.v8.JsEngine
import com.priberix.v8.logic.LogicEngine
import com.priberix.webview.ext.Bridge2JsManager

/**
 * 增加HN module
 */
fun ModuleManager.addAllHNModule() {

    ModuleManager.addAllBaseModule()

    // 增加容器逻辑增加BaseModule
    with(Bridge2JsManager) {
        this.plus(MethodListModule::class.java to Bridge2JsManager.MethodType.HN)
        this.plus(BroadCastModule::class.java to Bridge2JsManager.MethodType.HN)
    }
}

/**
 * 增加逻辑引擎注入
 */
fun LogicEngine.injectAllBaseCallbackListener(context: Context) {
    this.addCallbackListener(RouterModule())
    this.addCallbackListener(StorageModule())

    this.addCallbackListener(HardWareModule(context))    //硬件调用模块
    this.addCallbackListener(SystemModule(context))   //原生能力

    // Registers the same broadcast module that the bridge exposes, so logic-engine callers can
    // also reach sendBroadcast.
    this.addCallbackListener(BroadCastModule())   //广播模块
}

/**
 * 逻辑引擎
 */
fun LogicEngine.injectAllBaseJsEngineCallbacksListener(page: Page, jsEngine: JsEngine) {
    // RouterExtModule is built per page, so each page and JsEngine pair gets its own instance.
    this.addJsEngineCallbacksListener(jsEngine, RouterExtModule(page))
}

fun LogicEngine.removeAllBaseJsEngineCallbacksListener(page: Page, jsEngine: JsEngine) {
    // Removal is keyed by jsEngine alone; the page argument does not select which listener is
    // removed.
    this.removeJsEngineCallbacksListener(jsEngine)
}
