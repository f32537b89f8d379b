/*
 * Mutable entity for one item in the shopping list: identity and display data, scanned and backup
 * counts, several long price fields, weighing data and locally kept UI state. The only logic is
 * calculatePrice, which sets discountPrice to count × price. Neither setCount nor setPrice calls
 * it, so callers must invoke it after changing either value for the subtotal to match. Unlike the
 * order value objects, this class is not Serializable.
 */
package com.priberix.outergopos.bean.pay;

import java.util.List;

/**
 * 商品实体.
 */
public class Ware{

    private String uuid;  //商品uuid
    private String wareCode;  //商品itemNum
    private String matnr;  //商品matnr
    private String wareName;  //商品名称
    private String imageUrl;  //商品主图
    private List<String> tags;  //标签
    private List<String> rewardTypeDescList;  //赠品标签

    private String shortDisplayMsg;  //扫码的短展示信息
    private int newFlag;  //是否为新添加的商品 是：1 否：0

    //数量与价格
    private int count;  // 商品数量
    /**
     * This value is only stored; nothing in this class compares it with count, so the return rule
     * in the note is kept by callers.
     */
    private int backUpCount;  // 备份商品数量，主要用来记录返回前商品数，放回数量未变时不允许返回
    private long unitOffPrice;  //商品单价
    private long discountPrice;  //商品小计（含会员/满减优惠等）
    private long originalPrice;  //商品原单价：没有优惠/满减/会员价格的单价
    /**
     * Of the fields the note names, calculatePrice recomputes only discountPrice, from this price
     * and count.
     */
    private long price;  //计算出来的固有单价，每次count有变化时都重新计算计算discountPrice和originalPrice
    /**
     * The setters store values as given, so the unitOriginPrice >= price relation holds only if
     * callers keep it.
     */
    private long unitOriginPrice;  //商品原价（与固有单价存在区别：可能因为赠品规则/商品属性/D点抵扣/裂变优惠等因素影响）  unitOriginPrice >= price

    /**
     * This is a boxed Long, so it can be null, unlike the primitive price fields that default to
     * 0.
     */
    private Long priberixDiscountAmount;  //d点优惠

    //称重：都为null或者0时，这件商品不支持称重
    private Integer hasWeight;  //标识这个商品是否含有称重规则(0,1)
    private String weight;  //称重商品公斤数
    /**
     * Boxed and protected: subclasses and same-package classes can set it directly, and it reads
     * null until set.
     */
    protected Integer wareType;  //商品类型 0-普通商品,1-称重商品,2-赠品,3-代售商品

    //type直接影响在list中的颜色以及是否可以点击获取备份/补差等操作
    private int type;  // 本地维护：商品列表高亮颜色  0 普通 1 特价 2 积分抵扣 3 大礼包
    private boolean isBag;  // 本地维护: 只是为了标识购物篮子，避免 addBag这么一件商品，被其他的商品变为赠品

    private int showInAnimType;//清空到对应界面1为二维码2为首页3为结算界面4为清场动画页面

    /**
     * The multiplication runs in long arithmetic because the int count widens to long; count 3 at
     * price 250 gives 750. It overwrites any value passed to setDiscountPrice, and a later
     * setCount leaves the subtotal stale until this runs again.
     */
    public void calculatePrice() {
        this.discountPrice = this.count * this.price;
    }

    public int getBackUpCount() {
        return backUpCount;
    }

    public int getCount() {
        return count;
    }

    public long getDiscountPrice() {
        return discountPrice;
    }

    public Long getPriberixDiscountAmount() {
        return priberixDiscountAmount;
    }

    public Integer getHasWeight() {
        return hasWeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMatnr() {
        return matnr;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public long getPrice() {
        return price;
    }

    public List<String> getRewardTypeDescList() {
        return rewardTypeDescList;
    }

    public String getShortDisplayMsg() {
        return shortDisplayMsg;
    }

    public int getShowInAnimType() {
        return showInAnimType;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }

    public long getUnitOffPrice() {
        return unitOffPrice;
    }

    public long getUnitOriginPrice() {
        return unitOriginPrice;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWareCode() {
        return wareCode;
    }

    public String getWareName() {
        return wareName;
    }

    public Integer getWareType() {
        return wareType;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isBag() {
        return isBag;
    }

    public void setBackUpCount(int backUpCount) {
        this.backUpCount = backUpCount;
    }

    public void setBag(boolean bag) {
        isBag = bag;
    }

    /**
     * Does not refresh discountPrice; call calculatePrice afterwards.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setDiscountPrice(long discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setPriberixDiscountAmount(Long priberixDiscountAmount) {
        this.priberixDiscountAmount = priberixDiscountAmount;
    }

    public void setHasWeight(Integer hasWeight) {
        this.hasWeight = hasWeight;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMatnr(String matnr) {
        this.matnr = matnr;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * Like setCount, this leaves discountPrice unchanged until calculatePrice runs.
     */
    public void setPrice(long price) {
        this.price = price;
    }

    public void setRewardTypeDescList(List<String> rewardTypeDescList) {
        this.rewardTypeDescList = rewardTypeDescList;
    }

    public void setShortDisplayMsg(String shortDisplayMsg) {
        this.shortDisplayMsg = shortDisplayMsg;
    }

    public void setShowInAnimType(int showInAnimType) {
        this.showInAnimType = showInAnimType;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnitOffPrice(long unitOffPrice) {
        this.unitOffPrice = unitOffPrice;
    }

    public void setUnitOriginPrice(long unitOriginPrice) {
        this.unitOriginPrice = unitOriginPrice;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWareCode(String wareCode) {
        this.wareCode = wareCode;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public void setWareType(Integer wareType) {
        this.wareType = wareType;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
