/*
 * Keeps module factories keyed by tag and caches the instances they create in one of three scopes.
 * register stores a factory with its scope. obtainModule looks up the tag's scope and returns the
 * cached instance, or else creates one and caches it. remove drops cached instances and the
 * factory. removeAll clears only the caches. All maps are plain HashMaps in a shared singleton.
 */
package com.priberix.web.blanquilla.common

import com.priberix.gabridge.page.Page
import com.priberix.web.blanquilla.utils.UrlUtil

object ModuleGenerator {
    /**
     * Keyed first by scope, then by tag; init creates the three inner maps.
     */
    var moduleBuilder = HashMap<Int, HashMap<String, IModule>>()
    /**
     * Tag to page to instance, so each Page object gets its own instance.
     */
    var modulePage = HashMap<String, HashMap<Page, Any?>>()
    var moduleStatic = HashMap<String, Any?>()
    /**
     * Item id to tag to instance, so pages whose URLs parse to the same item id share an instance.
     */
    var moduleModule = HashMap<String, HashMap<String, Any?>>()
    var typeMap = HashMap<String, Int>()
    var config: Config = Config

    // Module scopes: one instance per page, per module item, or shared by all
    val TYPE_PAGE = 0
    val TYPE_MODULE = TYPE_PAGE + 1
    val TYPE_STATIC = TYPE_MODULE + 1

    init {
        moduleBuilder[TYPE_PAGE] = HashMap()
        moduleBuilder[TYPE_MODULE] = HashMap()
        moduleBuilder[TYPE_STATIC] = HashMap()
    }

    /**
     * For a type other than the three scopes, the factory is dropped but typeMap still records the
     * type, so obtainModule then fails its requireNotNull.
     */
    fun register(any: IModule, tag: String, type: Int) {
        moduleBuilder[type]?.put(tag, any)
        typeMap[tag] = type
    }


    fun <T> obtainModule(pageImpl: PageImpl, tag: String): T {
        // An unregistered tag throws IllegalArgumentException here.
        val type = requireNotNull(typeMap[tag])
        requireNotNull(moduleBuilder[type]?.get(tag))
        var module: T? = null
        val page = pageImpl.page
        val blanquilla = pageImpl.blanquilla
        when (type) {
            TYPE_PAGE -> {
                if (modulePage[tag] == null) modulePage[tag] = HashMap()
                module = modulePage[tag]?.get(page) as? T
                if (module == null) {
                    module = moduleBuilder[TYPE_PAGE]?.get(tag)?.create(pageImpl) as? T
                    if (module != null) {
                        modulePage[tag]?.put(page, module)
                    }
                }
            }
            TYPE_STATIC -> {
                // A factory that returned null caches nothing, so the next call tries to create
                // again.
                if (moduleStatic[tag] == null) {
                    module = moduleBuilder[TYPE_STATIC]?.get(tag)?.create(pageImpl) as? T
                } else {
                    module = moduleStatic[tag] as? T
                }
                if (module != null) {
                    moduleStatic[tag] = module
                }
            }
            else -> {
                // Any type other than page or static lands here, in the module-item scope.
                var itemId = config.moduleConfig[page.pageUrl]?.let {
                    UrlUtil.parse(it)
                }
                // A page URL with no entry in Config returns null without calling the factory.
                if (itemId == null) return module as T
                if (moduleModule[itemId] == null) moduleModule[itemId] = HashMap()
                module = moduleModule[itemId]?.get(tag) as? T
                if (module == null) {
                    module = moduleBuilder[TYPE_MODULE]?.get(tag)?.create(pageImpl) as T?
                    if (module != null) {
                        moduleModule[itemId]?.put(tag, module)
                    }
                }
            }
        }

        return module as T
    }

    /**
     * Example: tag "x" in page scope, with instances for pages A and B; remove(A, "x") drops A's
     * instance and unregisters the factory, while B's cached instance stays.
     */
    fun remove(pageImpl: PageImpl, tag: String) {
        val page = pageImpl.page
        when (typeMap[tag]) {
            TYPE_PAGE -> modulePage[tag]?.remove(page)
            TYPE_STATIC -> moduleStatic.remove(tag)
            TYPE_MODULE -> {
                config.moduleConfig[page.pageUrl]?.let { itemId ->
                    UrlUtil.parse(itemId)
                }?.let {
                    // Drops the whole item map, so every tag cached for that item goes.
                    moduleModule.remove(it)
                }
            }
        }
        // typeMap keeps the tag, so a later obtainModule fails until the tag is registered again.
        moduleBuilder[typeMap[tag]]?.remove(tag)
    }

    /**
     * Factories and typeMap stay, so the next obtainModule creates fresh instances.
     */
    fun removeAll() {
        modulePage = HashMap()
        moduleStatic = HashMap()
        moduleModule = HashMap()
    }

    interface IModule {
        fun create(pageImpl: PageImpl): Any?
    }

}
