/*
 * Realm-persisted record of six string attributes of a goods item, keyed by skuId. Each public
 * getter and setter delegates to a realmGet$ or realmSet$ accessor. On a plain object these read
 * and write the Java fields, while a managed proxy subclass overrides them to reach the database.
 * Callers therefore go through the accessors rather than the private fields, and toMap flattens
 * the current values into a string map.
 */
package com.priberix.partner.framework.model.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_priberix_partner_framework_model_realmbean_GoodsCollectionFreshGoodsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.HashMap;

public class GoodsCollectionFreshGoods extends RealmObject
        implements com_priberix_partner_framework_model_realmbean_GoodsCollectionFreshGoodsRealmProxyInterface {
    private String categoryDesc;
    private String shelfDesc;
    /**
     * Primary key: every stored record must have a distinct skuId, and a lookup by skuId finds at
     * most one record.
     */
    @PrimaryKey
    private String skuId;
    private String spec;
    private String storageMode;
    private String wareName;

    public GoodsCollectionFreshGoods() {
        // Managed proxies need their Realm context bound on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getters call realmGet$ rather than reading the field, so that on a managed proxy the stored
     * value is returned.
     */
    public String getCategoryDesc() {
        return realmGet$categoryDesc();
    }
    /**
     * Setters write through realmSet$, which on a managed proxy stores into the database and must
     * then run inside a write transaction.
     */
    public void setCategoryDesc(String categoryDesc) {
        realmSet$categoryDesc(categoryDesc);
    }
    public String getShelfDesc() {
        return realmGet$shelfDesc();
    }
    public void setShelfDesc(String shelfDesc) {
        realmSet$shelfDesc(shelfDesc);
    }
    public String getSkuId() {
        return realmGet$skuId();
    }
    public void setSkuId(String skuId) {
        realmSet$skuId(skuId);
    }
    public String getSpec() {
        return realmGet$spec();
    }
    public void setSpec(String spec) {
        realmSet$spec(spec);
    }
    public String getStorageMode() {
        return realmGet$storageMode();
    }
    public void setStorageMode(String storageMode) {
        realmSet$storageMode(storageMode);
    }
    public String getWareName() {
        return realmGet$wareName();
    }
    public void setWareName(String wareName) {
        realmSet$wareName(wareName);
    }

    /**
     * Plain-field implementations used when the object is unmanaged; a proxy replaces each of
     * these with database reads and writes.
     */
    @Override
    public String realmGet$categoryDesc() {
        return categoryDesc;
    }

    @Override
    public String realmGet$shelfDesc() {
        return shelfDesc;
    }

    @Override
    public String realmGet$skuId() {
        return skuId;
    }

    @Override
    public String realmGet$spec() {
        return spec;
    }

    @Override
    public String realmGet$storageMode() {
        return storageMode;
    }

    @Override
    public String realmGet$wareName() {
        return wareName;
    }

    @Override
    public void realmSet$categoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    @Override
    public void realmSet$shelfDesc(String shelfDesc) {
        this.shelfDesc = shelfDesc;
    }

    @Override
    public void realmSet$skuId(String skuId) {
        this.skuId = skuId;
    }

    @Override
    public void realmSet$spec(String spec) {
        this.spec = spec;
    }

    @Override
    public void realmSet$storageMode(String storageMode) {
        this.storageMode = storageMode;
    }

    @Override
    public void realmSet$wareName(String wareName) {
        this.wareName = wareName;
    }

    /**
     * Reads through realmGet$ so a managed object yields its stored values. Keys equal the field
     * names, and null fields stay as null entries since HashMap allows them: an object with only
     * skuId "A1" set gives six entries, five of them null.
     */
    public HashMap<String, String> toMap(){
        HashMap<String, String> data = new HashMap<>();
        data.put("skuId", realmGet$skuId());
        data.put("categoryDesc", realmGet$categoryDesc());
        data.put("shelfDesc", realmGet$shelfDesc());
        data.put("spec", realmGet$spec());
        data.put ("wareName", realmGet$wareName());
        data.put("storageMode", realmGet$storageMode());
        return data;
    }

}
