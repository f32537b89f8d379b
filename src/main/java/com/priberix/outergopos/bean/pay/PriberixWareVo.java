/*
 * Extends the base ware data with two promotion-group references, reward descriptions and three
 * per-unit discount amounts. Only getUnitSingleDiscountPrice changes what it returns: it replaces
 * a value that CheckUtil.isNotNull rejects with 0L. Every other getter returns its field as
 * stored, including null.
 */
package com.priberix.outergopos.bean.pay;

import com.priberix.outergopos.util.CheckUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 商品信息.
 *
 */
public class PriberixWareVo extends PriberixBaseWareVo implements Serializable {
    private static final long serialVersionUID = 2440422086645402047L;
    private PriberixPromotionGroupVo promotionGroup;
    /**
     * A second group reference beside promotionGroup; the two are set independently, and this
     * class does not relate them.
     */
    private PriberixPromotionGroupVo promotionGroupTop;
    /**
     * 商品行享受优惠的描述；未做享受为空
     */
    private List<String> rewardTypeDescList;
    /**
     * 单品 达标单品优惠金额（成交价）
     */
    private Long singleDiscountPrice;
    /**
     * 单品 商户 达标单品优惠金额（商户降价需要）
     */
    private Long singleVendorDivstradeDiscountPirce;
    /**
     * 单品 达标单品优惠金额（不考虑成交价；开单价不能低于1分钱）
     */
    private Long unitSingleDiscountPrice;

    public PriberixPromotionGroupVo getPromotionGroup() {
        return promotionGroup;
    }

    public PriberixPromotionGroupVo getPromotionGroupTop() {
        return promotionGroupTop;
    }

    public List<String> getRewardTypeDescList() {
        return rewardTypeDescList;
    }

    /**
     * Unlike getUnitSingleDiscountPrice, this returns null when unset.
     */
    public Long getSingleDiscountPrice() {
        return singleDiscountPrice;
    }

    public Long getSingleVendorDivstradeDiscountPirce() {
        return singleVendorDivstradeDiscountPirce;
    }

    public Long getUnitSingleDiscountPrice() {
        // When CheckUtil.isNotNull rejects the field, for example after
        // setUnitSingleDiscountPrice(null), this returns 0L. Otherwise it returns the stored
        // value, so after setUnitSingleDiscountPrice(120L) it returns 120L.
        return CheckUtil.isNotNull(unitSingleDiscountPrice) ? unitSingleDiscountPrice : 0L;
    }

    public void setPromotionGroup(PriberixPromotionGroupVo promotionGroup) {
        this.promotionGroup = promotionGroup;
    }

    public void setPromotionGroupTop(PriberixPromotionGroupVo promotionGroupTop) {
        this.promotionGroupTop = promotionGroupTop;
    }

    public void setRewardTypeDescList(List<String> rewardTypeDescList) {
        this.rewardTypeDescList = rewardTypeDescList;
    }

    public void setSingleDiscountPrice(Long singleDiscountPrice) {
        this.singleDiscountPrice = singleDiscountPrice;
    }

    public void setSingleVendorDivstradeDiscountPirce(Long singleVendorDivstradeDiscountPirce) {
        this.singleVendorDivstradeDiscountPirce = singleVendorDivstradeDiscountPirce;
    }

    /**
     * Stores null as given; the swap to 0L happens only on read, so the field itself may still be
     * null.
     */
    public void setUnitSingleDiscountPrice(Long unitSingleDiscountPrice) {
        this.unitSingleDiscountPrice = unitSingleDiscountPrice;
    }
}
