/*
 * Builds the recently used list from the navigation container history. Only entries that map to an
 * app module are kept, in history order and once each. Speed mode yields an empty list.
 */
package com.priberix.partner.framework.view.navigation

import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.util.biz.HomeModule

/**
 * 最近使用：导航容器历史里用户仍有权限的应用（在全部或常用应用中能找到），按历史顺序，
 * cacheApp 标记容器是否仍在缓存中。极速模式不缓存容器，没有最近使用。
 */
object HistoryModule {

    fun mergeHistoryAndRights(isSpeedMode: Boolean): List<HomeModule> {
        if (isSpeedMode) {
            return emptyList()
        }
        val result = mutableListOf<HomeModule>()
        GANavigator.getContainerHistory().forEach {
            // Entries without a string identifier, or without a module found for it, are skipped.
            val identifier = it["identifier"] as? String ?: return@forEach
            val module = findModuleWithIdentifierId(identifier) ?: return@forEach
            // Duplicates keep only their first occurrence; a missing cached flag counts as false.
            if (result.none { m -> m.id == module.id }) {
                module.cacheApp = it["cached"] as? Boolean ?: false
                result.add(module)
            }
        }
        return result
    }
}
