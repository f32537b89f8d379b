/*
 * A Realm migration that adds the GoodsCollectionFreshGoods class, keyed by skuId and holding five
 * string fields, when an existing database is at schema version 1.
 */
package com.priberix.partner.framework.page.rn.realm

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class GoodsCollectionMigration : RealmMigration {

    /**
     * All instances are equal and share one hash, so two configurations built with separate
     * instances compare as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null)  return false
        return other is GoodsCollectionMigration
    }

    override fun hashCode(): Int {
        return GoodsCollectionMigration::class.java.hashCode()
    }

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        //从版本1升级时创建GoodsCollectionFreshGoods
        if (oldVersion == 1L) {
            // Only a start from exactly version 1 runs this step, and any other old version passes
            // through with no schema change.
            schema.create("GoodsCollectionFreshGoods")
                ?.addField("skuId", String::class.java, FieldAttribute.PRIMARY_KEY)
                ?.addField("shelfDesc", String::class.java)
                ?.addField("categoryDesc", String::class.java)
                ?.addField("wareName", String::class.java)
                ?.addField("spec", String::class.java)
                ?.addField("storageMode", String::class.java)
        }
    }
}
