/*
 * Realm-persisted goods record keyed by plu, holding category, shelf, sku and ware name strings.
 * Getters and setters delegate to realmGet$/realmSet$ accessors. These read and write the
 * package-private fields on an unmanaged object and are overridden by a managed proxy to reach the
 * database. toMap copies the five values into a string map.
 */
package com.priberix.partner.framework.model.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_priberix_partner_framework_model_realmbean_GoodsCollectionGoodsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.HashMap;

//采集的商品数据基础缓存

public class GoodsCollectionGoods extends RealmObject
        implements com_priberix_partner_framework_model_realmbean_GoodsCollectionGoodsRealmProxyInterface {
    /**
     * plu is the only key; skuId below is an ordinary field, so two records may share a skuId but
     * never a plu.
     */
    @PrimaryKey
    String plu;    //商品id
    String categoryDesc;  //分类
    String shelfDesc;    //货架
    String skuId;     //商品
    String wareName;  //商品名

    public GoodsCollectionGoods() {
        // Managed proxies need their Realm context bound on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getters read through realmGet$, so that on a managed proxy the stored values are returned
     * rather than the Java fields.
     */
    public String getPlu() {
        return realmGet$plu();
    }

    public String getCategoryDesc() {
        return realmGet$categoryDesc();
    }

    public String getShelfDesc() {
        return realmGet$shelfDesc();
    }

    public String getSkuId() {
        return realmGet$skuId();
    }

    public String getWareName() {
        return realmGet$wareName();
    }

    /**
     * Setters write through realmSet$, which on a managed proxy stores the value in the database
     * and must then run inside a write transaction.
     */
    public void setPlu(String plu) {
        realmSet$plu(plu);
    }

    public void setCategoryDesc(String categoryDesc) {
        realmSet$categoryDesc(categoryDesc);
    }

    public void setShelfDesc(String shelfDesc) {
        realmSet$shelfDesc(shelfDesc);
    }

    public void setSkuId(String skuId) {
        realmSet$skuId(skuId);
    }

    public void setWareName(String wareName) {
        realmSet$wareName(wareName);
    }

    /**
     * Unmanaged implementations: each returns or assigns its field directly.
     */
    @Override
    public String realmGet$categoryDesc() {
        return categoryDesc;
    }

    @Override
    public String realmGet$plu() {
        return plu;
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
    public String realmGet$wareName() {
        return wareName;
    }

    @Override
    public void realmSet$categoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    @Override
    public void realmSet$plu(String plu) {
        this.plu = plu;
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
    public void realmSet$wareName(String wareName) {
        this.wareName = wareName;
    }

    /**
     * Keys equal the field names and each value is read through realmGet$; unset fields appear as
     * null entries, so a record with only plu "P1" set gives five entries, four of them null.
     */
    public HashMap<String, String> toMap(){
        HashMap<String, String> data = new HashMap<>();
        data.put("plu", realmGet$plu());
        data.put("categoryDesc", realmGet$categoryDesc());
        data.put("shelfDesc", realmGet$shelfDesc());
        data.put("skuId", realmGet$skuId());
        data.put ("wareName", realmGet$wareName());
        return data;
    }

}
