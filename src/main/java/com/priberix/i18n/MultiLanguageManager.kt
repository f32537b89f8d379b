/*
 * Builder.build fills the shared instance from ins() and picks the current language: the saved
 * code if supported, then setLang if supported, else the default. It then applies that language to
 * the application's resources. appSaveLanguage stores the code under KEY_LANGUAGE, applies it to
 * both the activity and the application, then calls the router. attachContext returns a copy of a
 * base context configured for the current language.
 */
package com.priberix.i18n

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the app language: the saved choice if it is still supported, else the language set at
 * build, else the default; applies it to the app's resources and saves a new choice.
 */
class MultiLanguageManager private constructor() {

    private var context: Context? = null
    private var router: IRouter? = null
    private var storage: IStorageAdapter? = null
    private var defaultLang: SupportLocal = SupportLocal.ZH_CN
    private var supportLang: List<SupportLocal> = listOf(SupportLocal.ZH_CN)
    /**
     * Null until build runs; getAppLanguage falls back to defaultLang meanwhile.
     */
    private var current: SupportLocal? = null

    fun getSupportLanguage(): List<SupportLocal> = supportLang

    fun getAppLanguage(): SupportLocal = current ?: defaultLang

    /**
     * Saves the chosen language, applies it and leads to targetActivity; a null or unsupported
     * language changes nothing.
     */
    fun appSaveLanguage(activity: Activity, lang: SupportLocal?, targetActivity: ComponentName?) {
        // For example, EN_US while supportLang is [ZH_CN] returns here, with nothing saved or
        // applied.
        if (lang == null || !supportLang.contains(lang)) {
            return
        }
        storage?.set(KEY_LANGUAGE, lang.code)
        current = lang
        applyLocale(activity, lang)
        // The application context kept by build is updated too, so resources read through it also
        // show the new language.
        context?.let { applyLocale(it, lang) }
        router?.forword2MainPage(activity, targetActivity)
    }

    /** Returns a context whose resources show the app language. */
    fun attachContext(base: Context): Context {
        // Works on a copy, so the base context's own configuration is left unchanged.
        val config = Configuration(base.resources.configuration)
        config.setLocale(getAppLanguage().locale)
        return base.createConfigurationContext(config)
    }

    private fun applyLocale(ctx: Context, lang: SupportLocal) {
        // This also changes the process-wide default Locale, which affects formatting that uses
        // the default.
        Locale.setDefault(lang.locale)
        val resources = ctx.resources
        val config = Configuration(resources.configuration)
        config.setLocale(lang.locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    class Builder(private val application: Application) {
        private var router: IRouter? = null
        private var storage: IStorageAdapter? = null
        private var defaultLang: SupportLocal = SupportLocal.ZH_CN
        private var lang: SupportLocal? = null
        private var supportLang: List<SupportLocal> = emptyList()

        fun setRouter(router: IRouter) = apply { this.router = router }
        fun setStorageAdapter(storage: IStorageAdapter) = apply { this.storage = storage }
        fun setDefaultLang(lang: SupportLocal) = apply { this.defaultLang = lang }
        fun setLang(lang: SupportLocal) = apply { this.lang = lang }
        fun setSupportLang(vararg langs: SupportLocal) = apply { this.supportLang = langs.toList() }

        fun build(): MultiLanguageManager {
            val manager = ins()
            // The application is kept so that later appSaveLanguage calls can update its
            // resources.
            manager.context = application
            manager.router = router
            manager.storage = storage
            manager.defaultLang = defaultLang
            // An empty support list becomes just the default. For example, no setSupportLang with
            // a default of EN_US gives [EN_US].
            manager.supportLang = if (supportLang.isEmpty()) listOf(defaultLang) else supportLang
            val saved = SupportLocal.fromCode(storage?.get(KEY_LANGUAGE))
            // Trace: saved "en_US", setLang ZH_CN and support [ZH_CN, EN_US] give EN_US. With
            // nothing saved and an unsupported setLang, defaultLang is used.
            manager.current = listOf(saved, lang).firstOrNull { it != null && manager.supportLang.contains(it) }
                ?: defaultLang
            manager.applyLocale(application, manager.getAppLanguage())
            return manager
        }
    }

    companion object {
        const val KEY_LANGUAGE = "i18n_app_language"

        /**
         * Created on the first ins() call. Each build configures this same instance, so a second
         * build overwrites the first one's settings.
         */
        private val instance by lazy { MultiLanguageManager() }

        @JvmStatic
        fun ins(): MultiLanguageManager = instance
    }
}
