/*
 * Registers factories that build the web page's bridge modules, loaders and helpers with
 * ModuleGenerator, each stored under its class's simple name and tagged either TYPE_PAGE or
 * TYPE_STATIC. Each factory is an anonymous ModuleGenerator.IModule whose create receives a
 * PageImpl and builds its object from the page, its webViewX5 or their context. register only
 * hands these factories over and constructs no module itself, so every object here comes into
 * being only when create is invoked on a factory.
 */
package com.priberix.web.blanquilla

import com.priberix.proxy.AnchorNotificationModule
import com.priberix.proxy.HardWareModule
import com.priberix.proxy.NetworkModule
import com.priberix.proxy.RouterExtModule
import com.priberix.proxy.RouterModule
import com.priberix.proxy.StorageModule
import com.priberix.proxy.SystemModule
import com.priberix.web.blanquilla.common.Config
import com.priberix.web.blanquilla.common.ModuleGenerator
import com.priberix.web.blanquilla.common.PageImpl
import com.priberix.web.blanquilla.loader.BlanLoader
import com.priberix.web.blanquilla.loader.DebugLoader
import com.priberix.web.blanquilla.loader.PreviewLoader
import com.priberix.web.blanquilla.module.BroadCastModule
import com.priberix.web.blanquilla.module.CacheModule
import com.priberix.web.blanquilla.module.GalleonAnchorModule
import com.priberix.web.blanquilla.module.MethodListModule
import com.priberix.webview.ext.InjectJsModule

object BlanConfigurator {
    /**
     * Held as a var, so it can be reassigned before register runs; register reads this property on
     * each of its calls rather than calling ModuleGenerator directly.
     */
    var moduleGenerator = ModuleGenerator
    var config = Config

    /**
     * Each key is the class's simple name, for example "CacheModule", so the key matches the type
     * the factory returns.
     */
    fun register(){
        // Built from both pageImpl.page and pageImpl.webViewX5.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return CacheModule(pageImpl.page, pageImpl.webViewX5)
            }
        }, CacheModule::class.java.simpleName, ModuleGenerator.TYPE_PAGE)

        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return GalleonAnchorModule(pageImpl, pageImpl.webViewX5)
            }
        }, GalleonAnchorModule::class.java.simpleName, ModuleGenerator.TYPE_PAGE)

        // Tagged TYPE_STATIC yet still reads pageImpl.page; the "hn" argument is a fixed string
        // passed as is.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return NetworkModule(pageImpl.page, "hn")
            }
        }, NetworkModule::class.java.simpleName, ModuleGenerator.TYPE_STATIC)

        // Ignores pageImpl entirely, so create yields an object that does not depend on the page
        // it is given.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return RouterModule()
            }
        }, RouterModule::class.java.simpleName, ModuleGenerator.TYPE_STATIC)

        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return StorageModule()
            }
        }, StorageModule::class.java.simpleName, ModuleGenerator.TYPE_STATIC)


        // Tagged TYPE_STATIC but takes webViewPage from the PageImpl it is given.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return MethodListModule(pageImpl.webViewX5.webViewPage)
            }
        }, MethodListModule::class.java.simpleName, ModuleGenerator.TYPE_STATIC)


        // Takes only the context of pageImpl.page.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return SystemModule(pageImpl.page.context)
            }
        }, SystemModule::class.java.simpleName, ModuleGenerator.TYPE_STATIC)

        // Same construction as SystemModule: only the page's context is passed.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return HardWareModule(pageImpl.page.context)
            }
        }, HardWareModule::class.java.simpleName, ModuleGenerator.TYPE_STATIC)

        // BlanLoader, PreviewLoader and DebugLoader are built alike, from the PageImpl plus its
        // webViewX5.webViewPage, and each is registered as TYPE_PAGE under its own name.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return BlanLoader(pageImpl, pageImpl.webViewX5.webViewPage)
            }
        }, BlanLoader::class.java.simpleName, ModuleGenerator.TYPE_PAGE)
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return PreviewLoader(pageImpl, pageImpl.webViewX5.webViewPage)
            }
        }, PreviewLoader::class.java.simpleName, ModuleGenerator.TYPE_PAGE)
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return DebugLoader(pageImpl, pageImpl.webViewX5.webViewPage)
            }
        }, DebugLoader::class.java.simpleName, ModuleGenerator.TYPE_PAGE)
        // Receives only pageImpl.page.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return RouterExtModule(pageImpl.page)
            }
        }, RouterExtModule::class.java.simpleName, ModuleGenerator.TYPE_PAGE)
        // Like RouterModule and StorageModule, built with no arguments.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return BroadCastModule()
            }
        }, BroadCastModule::class.java.simpleName, ModuleGenerator.TYPE_STATIC)

        // Uses the webViewX5's own context, not pageImpl.page.context as SystemModule does.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return InjectJsModule(pageImpl.webViewX5.context, pageImpl.webViewX5.webViewPage)
            }
        }, InjectJsModule::class.java.simpleName, ModuleGenerator.TYPE_PAGE)

        // Only pageImpl.webViewX5 is passed; the page itself is not.
        moduleGenerator.register(object : ModuleGenerator.IModule {
            override fun create(pageImpl: PageImpl): Any {
                return AnchorNotificationModule(pageImpl.webViewX5)
            }
        }, AnchorNotificationModule::class.java.simpleName, ModuleGenerator.TYPE_PAGE)
    }
}
