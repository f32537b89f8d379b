/*
 * Builds a PageImpl that ties a Page and its DmWebViewX5 to the collaborators set on Builder, and
 * routes raw strings to a loader. Loading the companion object first runs
 * BlanConfigurator.register(). run maps a raw string to a mode through LoadHelper and hands the
 * page to DebugLoader, PreviewLoader or BlanLoader.
 */
package com.priberix.web.blanquilla

import com.priberix.bridge.injector.BaseInjectModel
import com.priberix.gabridge.page.Page
import com.priberix.web.blanquilla.common.Config
import com.priberix.web.blanquilla.common.ModuleGenerator
import com.priberix.web.blanquilla.common.PageImpl
import com.priberix.web.blanquilla.loader.BlanLoader
import com.priberix.web.blanquilla.loader.DebugLoader
import com.priberix.web.blanquilla.loader.PreviewLoader
import com.priberix.web.blanquilla.loader.utils.IBlaner
import com.priberix.web.blanquilla.loader.utils.IPreviewer
import com.priberix.web.blanquilla.loader.utils.LoadHelper
import com.priberix.webview.webviewX5.DmWebViewX5

/**
 * The constructor is private, so only Builder.build creates instances, one for each PageImpl it
 * builds.
 */
class Blanquilla private constructor() {

    var generator = ModuleGenerator
    var config = Config
    /**
     * Set by build right after the PageImpl is created, so it is uninitialized only while build
     * runs.
     */
    lateinit var currentPage: PageImpl

    class Builder(var page: Page, var webViewX5: DmWebViewX5) {
        private var outerDownload = false
        private var matcher: HNUrlMatcher? = null
        /**
         * build reads req, preview, blaner and module without checks, so all four setters must be
         * called before build or it throws UninitializedPropertyAccessException.
         */
        private lateinit var req: IBlanquillaReq
        private lateinit var preview: IPreviewer
        private lateinit var blaner: IBlaner
        private lateinit var module: IBlanquillaReq.ICommonModule

        fun obtainCommonMoudule(module: IBlanquillaReq.ICommonModule): Builder {
            this.module = module
            return this
        }

        fun setOuterDownload(outerDownload: Boolean): Builder {
            this.outerDownload = outerDownload
            return this
        }

        fun setWebNativeReq(req: IBlanquillaReq): Builder {
            this.req = req
            return this
        }

        fun setOnPreviewer(preview: IPreviewer): Builder {
            this.preview = preview
            return this
        }

        fun setMatcher(matcher: HNUrlMatcher): Builder {
            this.matcher = matcher
            return this
        }

        fun setOnBlaner(blaner: IBlaner): Builder {
            this.blaner = blaner
            return this
        }

        /**
         * Order matters: PageImpl needs req and the Blanquilla at construction, and its loaders
         * receive their handlers afterwards.
         */
        fun build(): PageImpl {
            val blanquilla = Blanquilla()
            val pageImpl =
                PageImpl(
                    page,
                    webViewX5,
                    blanquilla,
                    req
                )
            blanquilla.currentPage = pageImpl
            // loader and previewLoader are nullable, so their handlers and the outerDownload flag
            // are skipped when they are absent.
            pageImpl.loader?.iBlaner = blaner
            // A matcher set on this builder wins; otherwise the companion-wide urlMatcher is used,
            // and it may still be null.
            pageImpl.urlMatcher = matcher ?: urlMatcher
            pageImpl.loader?.outerDownload = outerDownload
            pageImpl.previewLoader?.iPreviewer = preview
            // The common module must also be a BaseInjectModel, or this cast throws
            // ClassCastException.
            pageImpl.webViewX5.webViewPage.injector.injectObject(module as BaseInjectModel)
            return pageImpl
        }
    }


    companion object {
        // The module factories are registered before the first page is built.
        init {
            BlanConfigurator.register()
        }

        /**
         * Process-wide fallback matcher for builders that never call setMatcher.
         */
        var urlMatcher: HNUrlMatcher? = null

        @JvmStatic
        fun isBlan(raw: String): Boolean {
            return LoadHelper.obtainModeByRaw(raw) != LoadHelper.Mode.Unknown
        }

        @JvmStatic
        fun run(page: Page, raw: String, targetClazz: Class<*>) {
            // Mode.Unknown falls to the else branch and does nothing, which is also why isBlan
            // returns false for it.
            when (LoadHelper.obtainModeByRaw(raw)) {
                LoadHelper.Mode.Debug -> DebugLoader.run(page, raw, targetClazz)
                LoadHelper.Mode.Preview -> PreviewLoader.run(page, raw, targetClazz)
                LoadHelper.Mode.Release -> BlanLoader.run(page, raw, targetClazz)
                else -> Unit
            }
        }
    }

}
