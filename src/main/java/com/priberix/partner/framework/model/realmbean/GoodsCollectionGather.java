/*
 * Realm-persisted record of one collected goods entry, keyed by the required string pluandtask. It
 * stores item strings (plu, name, picture, url and price as text), two int ids and four boolean
 * flags. Public getters and setters delegate to realmGet$/realmSet$ accessors. On an unmanaged
 * object these touch the package-private fields, and on a managed proxy they reach the database.
 * toMap converts all twelve values into a raw map.
 */
package com.priberix.partner.framework.model.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.com_priberix_partner_framework_model_realmbean_GoodsCollectionGatherRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.HashMap;

public class GoodsCollectionGather extends RealmObject
        implements com_priberix_partner_framework_model_realmbean_GoodsCollectionGatherRealmProxyInterface {

    /**
     * pluandtask is the primary key and is required, so it must be non-null and unique among
     * stored records; nothing here derives it from plu or taskId, so the caller sets it through
     * setPluandtask.
     */
    @PrimaryKey
    @Required
    String pluandtask;

    String plu;//商品id

    String name;//商品名

    String picture;//图片

    String url;//网址

    /**
     * Price is kept as text, so any numeric comparison needs parsing by the caller.
     */
    String price;// 价格

    /**
     * projectId and taskId are primitive ints, so an unset value reads as 0, not null.
     */
    int projectId;

    int taskId;//任务id

    boolean isUpload;//是否上报完成

    /**
     * The accessors keep this name as it stands: setIscheckPrice and isIscheckPrice.
     */
    boolean ischeckPrice;

    boolean isSalePromotion;//是否特价商品

    boolean isDirectDownPrice;//是否直降商品

    public GoodsCollectionGather() {
        // Managed proxies need their Realm context bound on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setPlu(String plu) {
        realmSet$plu(plu);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setPicture(String picture) {
        realmSet$picture(picture);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public void setPrice(String price) {
        realmSet$price(price);
    }

    public void setProjectId(int projectId) {
        realmSet$projectId(projectId);
    }

    public void setTaskId(int taskId) {
        realmSet$taskId(taskId);
    }

    /**
     * Boolean setters drop the "is" prefix of their field: setUpload writes isUpload,
     * setSalePromotion writes isSalePromotion and setDirectDownPrice writes isDirectDownPrice; on
     * a managed proxy each write needs an open write transaction.
     */
    public void setUpload(boolean upload) {
        realmSet$isUpload(upload);
    }

    public void setPluandtask(String pluandtask) {
        realmSet$pluandtask(pluandtask);
    }

    public void setIscheckPrice(boolean ischeckPrice) {
        realmSet$ischeckPrice(ischeckPrice);
    }

    public void setSalePromotion(boolean salePromotion) {
        realmSet$isSalePromotion(salePromotion);
    }

    public void setDirectDownPrice(boolean directDownPrice) {
        realmSet$isDirectDownPrice(directDownPrice);
    }

    /**
     * Getters go through realmGet$ rather than the field, so on a managed proxy they return the
     * stored value instead of the Java field.
     */
    public String getPlu() {
        return realmGet$plu();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getPicture() {
        return realmGet$picture();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public String getPrice() {
        return realmGet$price();
    }

    public int getProjectId() {
        return realmGet$projectId();
    }

    public int getTaskId() {
        return realmGet$taskId();
    }

    public String getPluandtask() {
        return realmGet$pluandtask();
    }

    public boolean isUpload() {
        return realmGet$isUpload();
    }

    public boolean isIscheckPrice() {
        return realmGet$ischeckPrice();
    }

    public boolean isSalePromotion() {
        return realmGet$isSalePromotion();
    }

    public boolean isDirectDownPrice() {
        return realmGet$isDirectDownPrice();
    }

    /**
     * Plain-field implementations for an unmanaged object; a managed proxy overrides each to read
     * from the database.
     */
    @Override
    public boolean realmGet$isDirectDownPrice() {
        return isDirectDownPrice;
    }

    @Override
    public boolean realmGet$isSalePromotion() {
        return isSalePromotion;
    }

    @Override
    public boolean realmGet$isUpload() {
        return isUpload;
    }

    @Override
    public boolean realmGet$ischeckPrice() {
        return ischeckPrice;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$picture() {
        return picture;
    }

    @Override
    public String realmGet$plu() {
        return plu;
    }

    @Override
    public String realmGet$pluandtask() {
        return pluandtask;
    }

    @Override
    public String realmGet$price() {
        return price;
    }

    @Override
    public int realmGet$projectId() {
        return projectId;
    }

    @Override
    public int realmGet$taskId() {
        return taskId;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    /**
     * Counterparts that write plain fields; on a managed proxy the override writes to the database
     * instead.
     */
    @Override
    public void realmSet$isDirectDownPrice(boolean isDirectDownPrice) {
        this.isDirectDownPrice = isDirectDownPrice;
    }

    @Override
    public void realmSet$isSalePromotion(boolean isSalePromotion) {
        this.isSalePromotion = isSalePromotion;
    }

    @Override
    public void realmSet$isUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    @Override
    public void realmSet$ischeckPrice(boolean ischeckPrice) {
        this.ischeckPrice = ischeckPrice;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$picture(String picture) {
        this.picture = picture;
    }

    @Override
    public void realmSet$plu(String plu) {
        this.plu = plu;
    }

    @Override
    public void realmSet$pluandtask(String pluandtask) {
        this.pluandtask = pluandtask;
    }

    @Override
    public void realmSet$price(String price) {
        this.price = price;
    }

    @Override
    public void realmSet$projectId(int projectId) {
        this.projectId = projectId;
    }

    @Override
    public void realmSet$taskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    /**
     * Returns a raw HashMap whose values mix types: six Strings, Integers boxed from projectId and
     * taskId, and Booleans from the four flags, so readers must cast per key. Keys equal the field
     * names. For example, projectId 7, taskId 12 and isUpload false give "projectId" mapping to 7,
     * "taskId" to 12 and "isUpload" to false, and null strings are kept as null values.
     */
    public HashMap toMap(){
        HashMap data = new HashMap<>();
        data.put("pluandtask", realmGet$pluandtask());
        data.put("plu", realmGet$plu());
        data.put("name", realmGet$name());
        data.put("picture", realmGet$picture());
        data.put ("url", realmGet$url());
        data.put("price", realmGet$price());
        data.put("projectId", realmGet$projectId());
        data.put("taskId", realmGet$taskId());
        data.put("isUpload", realmGet$isUpload());
        data.put("ischeckPrice", realmGet$ischeckPrice());
        data.put("isSalePromotion", realmGet$isSalePromotion());
        data.put("isDirectDownPrice", realmGet$isDirectDownPrice());
        return data;
    }
}
