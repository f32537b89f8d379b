/*
 * Describes one optional qualifying ware in a promotion, with its code, name, image and two unit
 * prices held as Long. The fields are protected, so subclasses can reach them directly, and the
 * accessors copy values unchanged.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;

/**
 * 营销活动可选达标商品信息.
 *
 */
public class OptTradeWareVo implements Serializable {
    private static final long serialVersionUID = -3997868531508809693L;
    protected String imgUrl;
    protected String name;
    /**
     * 优惠后价格，如果没有达到活动优惠，那么tradePrice==referPrice
     */
    protected Long unitTradePrice;
    /**
     * 原价格
     */
    protected Long unitTradeReferPrice;
    protected String wareCode;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * No comparison with unitTradeReferPrice is made here; when no promotion applies the two
     * should match, for example 500 and 500.
     */
    public Long getUnitTradePrice() {
        return unitTradePrice;
    }

    public Long getUnitTradeReferPrice() {
        return unitTradeReferPrice;
    }

    public String getWareCode() {
        return wareCode;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnitTradePrice(Long unitTradePrice) {
        this.unitTradePrice = unitTradePrice;
    }

    public void setUnitTradeReferPrice(Long unitTradeReferPrice) {
        this.unitTradeReferPrice = unitTradeReferPrice;
    }

    public void setWareCode(String wareCode) {
        this.wareCode = wareCode;
    }
}
