/*
 * Describes one promotion activity for a cart: its type and subtype, display type and display
 * info, enrollment flags, and the wares involved, split into gift wares, qualifying trade wares
 * and optional trade wares. The flags are Integers rather than booleans, so each can be null as
 * well as carry whatever codes the producer uses. Accessors store and return references with no
 * checks, and nothing here keeps the three ware lists consistent with the flags.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;
import java.util.List;

/**
 * 营销活动.
 *
 */
public class PriberixPromotionVo implements Serializable {
    /**
     * Fixed serialization id, so that stored or transmitted instances stay compatible when they
     * are deserialized.
     */
    private static final long serialVersionUID = 5133009808329083837L;
    /**
     * 赠品信息
     */
    private List<PriberixGiftWareVo> giftWareList;
    /**
     * 是否享受优惠
     */
    private Integer hasEnjoy;
    /**
     * 是否满足优惠
     */
    private Integer hasSatisfied;
    /**
     * 是否可选商品
     */
    private Integer hasSelectTrade;
    /**
     * 活动下可选商品列表
     */
    private List<OptTradeWareVo> optTradeWareList;
    /**
     * 活动展示信息类
     */
    private PriberixPromotionDisplayInfoVo promotionDisplayInfo;
    /**
     * 活动展示类型
     */
    private Integer promotionDisplayType;
    /**
     * 购物车是否一键添加
     */
    private Integer promotionSmartTrade;
    /**
     * 营销活动子类型
     */
    private Integer promotionSubType;
    /**
     * 营销活动类型
     */
    private Integer promotionType;
    /**
     * 活动满足条件商品
     */
    private List<PriberixTradeWareVo> tradeWareList;
    /**
     * 唯一标识
     */
    private String uuid;

    public List<PriberixGiftWareVo> getGiftWareList() {
        return giftWareList;
    }

    /**
     * hasEnjoy and hasSatisfied are separate flags, neither derived from the other, so a promotion
     * can carry any combination of their values.
     */
    public Integer getHasEnjoy() {
        return hasEnjoy;
    }

    public Integer getHasSatisfied() {
        return hasSatisfied;
    }

    /**
     * Read together with optTradeWareList, which holds the selectable wares; this getter does not
     * look at that list.
     */
    public Integer getHasSelectTrade() {
        return hasSelectTrade;
    }

    public List<OptTradeWareVo> getOptTradeWareList() {
        return optTradeWareList;
    }

    public PriberixPromotionDisplayInfoVo getPromotionDisplayInfo() {
        return promotionDisplayInfo;
    }

    public Integer getPromotionDisplayType() {
        return promotionDisplayType;
    }

    public Integer getPromotionSmartTrade() {
        return promotionSmartTrade;
    }

    public Integer getPromotionSubType() {
        return promotionSubType;
    }

    public Integer getPromotionType() {
        return promotionType;
    }

    /**
     * The qualifying wares are PriberixTradeWareVo, whose tradeDiscountPrice getter returns null
     * when unset, so callers summing it must handle null.
     */
    public List<PriberixTradeWareVo> getTradeWareList() {
        return tradeWareList;
    }

    /**
     * uuid is the only identifier held for the promotion; no equals or hashCode is defined, so two
     * instances with the same uuid are still distinct objects to collections.
     */
    public String getUuid() {
        return uuid;
    }

    public void setGiftWareList(List<PriberixGiftWareVo> giftWareList) {
        this.giftWareList = giftWareList;
    }

    public void setHasEnjoy(Integer hasEnjoy) {
        this.hasEnjoy = hasEnjoy;
    }

    public void setHasSatisfied(Integer hasSatisfied) {
        this.hasSatisfied = hasSatisfied;
    }

    public void setHasSelectTrade(Integer hasSelectTrade) {
        this.hasSelectTrade = hasSelectTrade;
    }

    public void setOptTradeWareList(List<OptTradeWareVo> optTradeWareList) {
        this.optTradeWareList = optTradeWareList;
    }

    public void setPromotionDisplayInfo(PriberixPromotionDisplayInfoVo promotionDisplayInfo) {
        this.promotionDisplayInfo = promotionDisplayInfo;
    }

    public void setPromotionDisplayType(Integer promotionDisplayType) {
        this.promotionDisplayType = promotionDisplayType;
    }

    public void setPromotionSmartTrade(Integer promotionSmartTrade) {
        this.promotionSmartTrade = promotionSmartTrade;
    }

    public void setPromotionSubType(Integer promotionSubType) {
        this.promotionSubType = promotionSubType;
    }

    public void setPromotionType(Integer promotionType) {
        this.promotionType = promotionType;
    }

    public void setTradeWareList(List<PriberixTradeWareVo> tradeWareList) {
        this.tradeWareList = tradeWareList;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
