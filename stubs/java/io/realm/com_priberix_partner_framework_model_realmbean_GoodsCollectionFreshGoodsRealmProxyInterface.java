package io.realm;


/**
 * Realm's proxy interface for com.priberix.partner.framework.model.realmbean.GoodsCollectionFreshGoods, written as
 * realm-annotations-processor 10.11.1 generates it (one realmGet$/realmSet$ pair per persisted field,
 * in declaration order); the bean's bytecode-transformed source implements it.
 */
public interface com_priberix_partner_framework_model_realmbean_GoodsCollectionFreshGoodsRealmProxyInterface {
    public String realmGet$categoryDesc();
    public void realmSet$categoryDesc(String value);
    public String realmGet$shelfDesc();
    public void realmSet$shelfDesc(String value);
    public String realmGet$skuId();
    public void realmSet$skuId(String value);
    public String realmGet$spec();
    public void realmSet$spec(String value);
    public String realmGet$storageMode();
    public void realmSet$storageMode(String value);
    public String realmGet$wareName();
    public void realmSet$wareName(String value);
}
