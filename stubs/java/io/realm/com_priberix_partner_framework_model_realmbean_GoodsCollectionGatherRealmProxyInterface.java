package io.realm;


/**
 * Realm's proxy interface for com.priberix.partner.framework.model.realmbean.GoodsCollectionGather, written as
 * realm-annotations-processor 10.11.1 generates it (one realmGet$/realmSet$ pair per persisted field,
 * in declaration order); the bean's bytecode-transformed source implements it.
 */
public interface com_priberix_partner_framework_model_realmbean_GoodsCollectionGatherRealmProxyInterface {
    public String realmGet$pluandtask();
    public void realmSet$pluandtask(String value);
    public String realmGet$plu();
    public void realmSet$plu(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$picture();
    public void realmSet$picture(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$price();
    public void realmSet$price(String value);
    public int realmGet$projectId();
    public void realmSet$projectId(int value);
    public int realmGet$taskId();
    public void realmSet$taskId(int value);
    public boolean realmGet$isUpload();
    public void realmSet$isUpload(boolean value);
    public boolean realmGet$ischeckPrice();
    public void realmSet$ischeckPrice(boolean value);
    public boolean realmGet$isSalePromotion();
    public void realmSet$isSalePromotion(boolean value);
    public boolean realmGet$isDirectDownPrice();
    public void realmSet$isDirectDownPrice(boolean value);
}
