/*
 * Builds one page's runtime context from a page, web view, Blanquilla instance and request, then
 * fills a fixed set of module fields by asking the Blanquilla generator for each one by class
 * simple name. Every module field is nullable and stays null when the generator returns null.
 * After every lookup has run, the lifecycle is told, in this order, that Blanquilla started, that
 * modules are loading and that loading finished, so lifecycle handlers see the populated page.
 */
package com.priberix.web.blanquilla.common

import com.priberix.gabridge.page.Page
import com.priberix.proxy.AnchorNotificationModule
import com.priberix.proxy.HardWareModule
import com.priberix.proxy.NetworkModule
import com.priberix.proxy.RouterExtModule
import com.priberix.proxy.RouterModule
import com.priberix.proxy.StorageModule
import com.priberix.proxy.SystemModule
import com.priberix.web.blanquilla.BlanLifecycle
import com.priberix.web.blanquilla.Blanquilla
import com.priberix.web.blanquilla.HNUrlMatcher
import com.priberix.web.blanquilla.IBlanquillaReq
import com.priberix.web.blanquilla.loader.BlanLoader
import com.priberix.web.blanquilla.loader.DebugLoader
import com.priberix.web.blanquilla.loader.PreviewLoader
import com.priberix.web.blanquilla.module.BroadCastModule
import com.priberix.web.blanquilla.module.CacheModule
import com.priberix.web.blanquilla.module.GalleonAnchorModule
import com.priberix.web.blanquilla.module.MethodListModule
import com.priberix.webview.ext.InjectJsModule
import com.priberix.webview.webviewX5.DmWebViewX5

/**
 * Constructor arguments are copied into mutable properties of the same name, so reassigning a
 * property later changes what anyone reading it through this page gets.
 */
class PageImpl (
    page: Page,
    webViewX5: DmWebViewX5,
    blanquilla: Blanquilla,
    req: IBlanquillaReq
) {
    /**
     * Never assigned in this class, so it stays null unless outside code sets it.
     */
    var urlMatcher: HNUrlMatcher? = null
    var page: Page = page
    var webViewX5: DmWebViewX5 = webViewX5
    var blanquilla: Blanquilla = blanquilla
    var req: IBlanquillaReq = req
    /**
     * Created during property initialization, before the init block, and handed this half-built
     * page while every module field is still null.
     */
    var lifecycle: BlanLifecycle = BlanLifecycle(this)

    // modules
    var webInjector: InjectJsModule? = null
    /**
     * Kotlin runs property initializers and init blocks in source order, so these null defaults
     * must stay above the init block; placed below it, they would overwrite the modules it
     * assigns.
     */
    var galleonAnchorModule: GalleonAnchorModule? = null
    var cacheModule: CacheModule? = null
    var networkModule: NetworkModule? = null
    var routerModule: RouterModule? = null
    var storageModule: StorageModule? = null
    var methodListModule: MethodListModule? = null
    var systemModule: SystemModule? = null
    var hardWareModule: HardWareModule? = null
    /**
     * The three loaders come from the same generator lookup as the modules and are just as
     * nullable.
     */
    var loader: BlanLoader? = null
    var previewLoader: PreviewLoader? = null
    var debugLoader: DebugLoader? = null
    var routerExtModule: RouterExtModule? = null
    var broadCastModule: BroadCastModule? = null
    var anchorNotificationModule: AnchorNotificationModule? = null

    /**
     * Each lookup passes this page and only the module class's simple name, without its package,
     * as the key.
     */
    init {
        // The nullable cast yields null when the generator returns null, but throws
        // ClassCastException if it returns an object of another type.
        webInjector =
            this.blanquilla.generator.obtainModule(
                this,
                InjectJsModule::class.java.getSimpleName()
            ) as InjectJsModule?
        galleonAnchorModule = this.blanquilla.generator.obtainModule(
            this,
            GalleonAnchorModule::class.java.getSimpleName()
        ) as GalleonAnchorModule?
        cacheModule =
            this.blanquilla.generator.obtainModule(
                this,
                CacheModule::class.java.getSimpleName()
            ) as CacheModule?
        networkModule =
            this.blanquilla.generator.obtainModule(
                this,
                NetworkModule::class.java.getSimpleName()
            ) as NetworkModule?
        routerModule =
            this.blanquilla.generator.obtainModule(
                this,
                RouterModule::class.java.getSimpleName()
            ) as RouterModule?
        storageModule =
            this.blanquilla.generator.obtainModule(
                this,
                StorageModule::class.java.getSimpleName()
            ) as StorageModule?
        methodListModule = this.blanquilla.generator.obtainModule(
            this,
            MethodListModule::class.java.getSimpleName()
        ) as MethodListModule?
        systemModule =
            this.blanquilla.generator.obtainModule(
                this,
                SystemModule::class.java.getSimpleName()
            ) as SystemModule?
        hardWareModule =
            this.blanquilla.generator.obtainModule(
                this,
                HardWareModule::class.java.getSimpleName()
            ) as HardWareModule?
        loader =
            this.blanquilla.generator.obtainModule(
                this,
                BlanLoader::class.java.getSimpleName()
            ) as BlanLoader?
        previewLoader =
            this.blanquilla.generator.obtainModule(
                this,
                PreviewLoader::class.java.getSimpleName()
            ) as PreviewLoader?
        debugLoader =
            this.blanquilla.generator.obtainModule(
                this,
                DebugLoader::class.java.getSimpleName()
            ) as DebugLoader?
        routerExtModule =
            this.blanquilla.generator.obtainModule(
                this,
                RouterExtModule::class.java.getSimpleName()
            ) as RouterExtModule?
        broadCastModule =
            this.blanquilla.generator.obtainModule(
                this,
                BroadCastModule::class.java.getSimpleName()
            ) as BroadCastModule?
        anchorNotificationModule =
            this.blanquilla.generator.obtainModule(
                this,
                AnchorNotificationModule::class.java.getSimpleName()
            ) as AnchorNotificationModule?
        lifecycle.onBlanStart(this.blanquilla)
        // Runs only after every module field is assigned; onBlanStart gets the Blanquilla
        // instance, while this call and the next get the page itself.
        lifecycle.onModuleLoad(this)
        lifecycle.onModuleLoadFinish(this)
    }
}
