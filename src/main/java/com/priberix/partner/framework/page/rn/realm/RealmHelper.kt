/*
 * Opens a Realm file named after the project id at the given schema version, and runs
 * GoodsCollectionMigration when an older file needs upgrading.
 */
package com.priberix.partner.framework.page.rn.realm

import io.realm.Realm
import io.realm.RealmConfiguration

object RealmHelper {
    private fun getRealmConfig(projectId: String, version: Long): RealmConfiguration {
        return RealmConfiguration.Builder()
            .name(projectId)
            .schemaVersion(version)
            .migration(GoodsCollectionMigration())
            .build()
    }

    /**
     * 根据项目名称获取Realm实例
     */
    @JvmStatic
    fun getRealmInstance(projectId: String, version: Long): Realm {
        // Each call builds a new configuration.
        return Realm.getInstance(getRealmConfig(projectId, version))
    }
}
