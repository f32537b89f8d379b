/*
 * Runs one web page container through its lifecycle: it sets up the JavaScript bridge, injects
 * native modules into the web view, and forwards page visibility changes to the logic engine. The
 * order is onBlanStart, then onModuleLoad, then onModuleLoadFinish. onBlanStart builds
 * jsCompatBridge and starts loading aladdinJson, and the later show, hide and destroy handlers
 * send messages through both of them. Most other callbacks only report the event name to
 * CollectionGalleonAction. pageCount goes up in onPageInit and down in onPageDestroy, and reaching
 * zero clears every generated module.
 */
package com.priberix.web.blanquilla

import android.content.Intent

import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BaseInjectModel
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.garouter.protocol.GAPageLifeCircle
import com.priberix.v8.JsEngine
import com.priberix.v8.logic.LogicEngine
import com.priberix.v8.ui.UiEngineHub
import com.priberix.web.blanquilla.common.AladdinData
import com.priberix.web.blanquilla.common.PageImpl
import com.priberix.web.blanquilla.loader.utils.HNUtil
import com.priberix.web.blanquilla.logic.JsCompatBridge
import com.priberix.webview.ext.NotificationCenter
import com.priberix.webview.injector.IInjector
import com.priberix.webview.webview.IWebChromeBaseClientListener
import com.priberix.webview.webview.IWebViewPage

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BlanLifecycle(pageImpl: PageImpl) : GAPageLifeCircle, IBlanLifecycle {
    /**
     * Filled in the background by onBlanStart. Handlers that run before that load finishes see
     * null here, so each of them fetches the data again.
     */
    var aladdinJson: AladdinData? = null

    /**
     * Counted only by this instance. Because destroy decrements it first and then compares it to
     * zero, an init followed by a destroy returns it from 1 to 0 and triggers onAppExit.
     */
    var pageCount = 0

    /**
     * Set in onBlanStart. Any handler that reads it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var jsCompatBridge: JsCompatBridge

    var pageImpl = pageImpl

    private fun onAppExit() {
        // Clears modules through the shared BlanConfigurator, so the effect reaches past this
        // page.
        BlanConfigurator.moduleGenerator.removeAll()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onActivityResult"
        )
    }

    override fun onBlanCreate(blanquilla: Blanquilla) {

    }

    override fun onBlanStart(blanquilla: Blanquilla) {
        // The page's original bridge is wrapped rather than replaced, so the compat bridge still
        // sends calls through it.
        val jsBridge = pageImpl.webViewX5.webViewPage.jsBridge
        jsCompatBridge = JsCompatBridge(
            pageImpl.webViewX5.getContext(),
            jsBridge,
            pageImpl.webViewX5 as IWebViewPage
        )

        // Removing the original listener before adding the wrapper keeps chrome client events from
        // reaching both of them.
        pageImpl.webViewX5.removeWebChromeClientListener(jsBridge as IWebChromeBaseClientListener)
        pageImpl.webViewX5.addWebChromeClientListener(jsCompatBridge as IWebChromeBaseClientListener);
        // Runs off the caller's thread, so aladdinJson may still be null when the first lifecycle
        // message is sent.
        GlobalScope.launch {
            aladdinJson =
                HNUtil.getAladdinJson(pageImpl.webViewX5.getContext(), pageImpl.page.pageUrl)
        }
    }

    override fun onEnableBackPressed(): Boolean {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onEnableBackPressed"
        )
        // Returning false here is the fixed answer for every page.
        return false
    }

    override fun onModuleLoad(pageImpl: PageImpl) {
        val webSettings = pageImpl.webViewX5.getSettings()
        val sourceUA = webSettings.getUserAgentString()
        // Adds a marker to the end of the existing agent, so "Mozilla/5.0 ..." becomes
        // "Mozilla/5.0 ... HNContainer".
        val userAgent = "$sourceUA HNContainer"
        webSettings.setUserAgentString(userAgent)
        val injector = pageImpl.webViewX5.webViewPage.injector
        // The request is told that loading has started before any module is injected.
        // onModuleLoadFinish then sends the matching onModuleLoaded.
        pageImpl.req.onModuleLoadStart(injector)
        // Each non-null cast here throws if its module is null or is not a BaseInjectModel.
        injector.injectObject(pageImpl.methodListModule as BaseInjectModel)
        injector.injectObject(pageImpl.networkModule as BaseInjectModel)
        // The router binds itself to the web view first. It is then injected with the IMMEDIATELY
        // type, and its nullable cast lets a missing router pass through as null.
        pageImpl.routerModule?.inject(pageImpl.webViewX5)
        injector.injectObject(
            IInjector.TYPE.IMMEDIATELY,
            pageImpl.routerModule as IBridgeCallback?
        )
        injector.injectObject(pageImpl.storageModule as BaseInjectModel)
        injector.injectObject(pageImpl.hardWareModule as BaseInjectModel)
        injector.injectObject(pageImpl.systemModule as BaseInjectModel)
        injector.injectObject(pageImpl.routerExtModule as BaseInjectModel)
        injector.injectObject(pageImpl.broadCastModule as BaseInjectModel)
        injector.injectObject(pageImpl.anchorNotificationModule as BaseInjectModel)
    }

    fun onModuleExit() {

    }

    override fun onModuleLoadFinish(pageImpl: PageImpl) {
        pageImpl.req.onModuleLoaded(pageImpl.webViewX5.webViewPage.injector)
    }

    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageDestroy"
        )
        // Runs on the logic engine's scope, so "destroyPage" is sent before the JS engine is
        // removed. The observer removal and the count update below run without waiting for this
        // block.
        LogicEngine.v8Scope.launch {
            if (null == aladdinJson) {
                aladdinJson = HNUtil.getAladdinJson(
                    pageImpl.webViewX5.getContext(),
                    pageImpl.page.pageUrl
                )
            }
            HNUtil.sendLifecycleMessageToLogic("destroyPage", aladdinJson, jsCompatBridge)
            UiEngineHub.removeJsEngine(jsCompatBridge as JsEngine)
        }
        // Skipped when the page has no web injector.
        pageImpl.webInjector
            ?.let { NotificationCenter.removeObserver(it, NotificationCenter.BRIDGEJS_READY) }
        if (--pageCount == 0) {
            onAppExit()
        }
    }

    override fun onPageDidBackwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageDidBackwardFromMe"
        )
    }

    override fun onPageDidBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageDidBackwardToMe"
        )
        // Uses the same value as a backward step away from this page. The hide paths use 65282
        // instead.
        pageImpl.webViewX5.webViewPage.lifeCycle.setState(65281)
        // Tells the logic side "showPage", first loading aladdinJson if the background load has
        // not filled it yet.
        LogicEngine.v8Scope.launch {
            if (null == aladdinJson) {
                aladdinJson =
                    HNUtil.getAladdinJson(
                        pageImpl.webViewX5.getContext(),
                        pageImpl.page.pageUrl
                    )
            }
            HNUtil.sendLifecycleMessageToLogic("showPage", aladdinJson, jsCompatBridge)

        }
    }

    override fun onPageDidForwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageDidForwardFromMe"
        )
        // Uses the same state value as onPageWillBackwardFromMe, so leaving the page in either
        // direction sets the same state.
        pageImpl.webViewX5.webViewPage.lifeCycle.setState(65282)
        // Tells the logic side "hidePage", filling in aladdinJson first when it is still null.
        LogicEngine.v8Scope.launch {
            if (null == aladdinJson) {
                aladdinJson =
                    HNUtil.getAladdinJson(
                        pageImpl.webViewX5.getContext(),
                        pageImpl.page.pageUrl
                    )
            }
            HNUtil.sendLifecycleMessageToLogic("hidePage", aladdinJson, jsCompatBridge)
        }
    }

    override fun onPageDidForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageDidForwardToMe"
        )
    }

    override fun onPageDidHidden() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageDidHidden"
        )
    }

    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageDidLoad"
        )
    }

    override fun onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageDidShown"
        )
    }

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageInit"
        )
        // The counterpart of the decrement in onPageDestroy.
        pageCount++
    }

    override fun onPageWillBackwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageWillBackwardFromMe"
        )
        // Set in the "will" phase, before the page goes back, unlike the forward path, which sets
        // it in onPageDidForwardFromMe.
        pageImpl.webViewX5.webViewPage.lifeCycle.setState(65282)

    }

    override fun onPageWillBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageWillBackwardToMe"
        )
    }

    override fun onPageWillBeHidden() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageWillBeHidden"
        )
    }

    override fun onPageWillBeShown() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageWillBeShown"
        )
    }

    override fun onPageWillForwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageWillForwardFromMe"
        )
    }

    override fun onPageWillForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle(
            "com.priberix.web.blanquilla.BlanLifecycle",
            "onPageWillForwardToMe"
        )
    }

    override fun pageReload() {
        // Does nothing when the page has no anchor module.
        pageImpl.galleonAnchorModule?.reload()
    }
}
