/*
 * A serializable value object for one ware line in a pricing result: identifiers, name, quantity,
 * amounts and flags, each a boxed field reached through a getter and a setter. Only
 * getUnitOriginPrice changes what it returns. Every other getter returns the stored value, which
 * may be null, and unboxing a null into a primitive throws NullPointerException.
 */
package com.priberix.outergopos.bean.pay;

import com.priberix.outergopos.util.CheckUtil;

import java.io.Serializable;

/**
 * 商品基类
 *
 */
public class PriberixBaseWareVo implements Serializable {

    /**
     * A fixed id lets serialized instances stay readable after compatible field changes; changing
     * it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -3204263974209806741L;

    // 商品id
    private String wareCode;

    // 商品款号
    private String matnr;

    // 商品名称
    private String name;

    // 无券优惠后 折后小计 总原总价 单位 分
    private Long originPrice;

    // 商品的数量
    private Integer count;

    // 是否是换购商品，0:表示非换购品，1:表示换购商品，null:表示非换购
    private Integer bag;

    // 换购商品单价原价
    private Long unitOriginPrice;

    // 无券优惠后 折后小计 总原总价 单位 分
    private Long calcDiscountPrice;

    // 普通商品 此值与最后一个促销的proTradeDiscountAmount相等
    // 赠品商品 此值为赠品单价
    private Long divstradeDiscountAmount;

    // 是否单独成行
    private Integer separateRow;

    // 是否有称重商品标记
    private Integer hasScaleWeight;

    /**
     * A nullable Double; no unit conversion or rounding is applied here.
     */
    private Double weight;

    private Integer proSmartTradeWare;

    /**
     * Stored as given, with no link to wareCode checked here.
     */
    private String uuid;

    public Integer getBag() {
        return bag;
    }

    public Long getCalcDiscountPrice() {
        return calcDiscountPrice;
    }

    public Integer getCount() {
        return count;
    }

    public Long getDivstradeDiscountAmount() {
        return divstradeDiscountAmount;
    }

    public Integer getHasScaleWeight() {
        return hasScaleWeight;
    }

    public String getMatnr() {
        return matnr;
    }

    public String getName() {
        return name;
    }

    public Long getOriginPrice() {
        return originPrice;
    }

    public Integer getProSmartTradeWare() {
        return proSmartTradeWare;
    }


    public Integer getSeparateRow() {
        return separateRow;
    }

    public Long getUnitOriginPrice() {
        // A value that CheckUtil.isNotNull rejects comes back as 0, so callers can unbox it
        // directly; the field itself is left as stored. An unset field returns 0.
        return CheckUtil.isNotNull(unitOriginPrice) ? unitOriginPrice : 0;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWareCode() {
        return wareCode;
    }

    public Double getWeight() {
        return weight;
    }

    public void setBag(Integer bag) {
        this.bag = bag;
    }

    public void setCalcDiscountPrice(Long calcDiscountPrice) {
        this.calcDiscountPrice = calcDiscountPrice;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDivstradeDiscountAmount(Long divstradeDiscountAmount) {
        this.divstradeDiscountAmount = divstradeDiscountAmount;
    }

    public void setHasScaleWeight(Integer hasScaleWeight) {
        this.hasScaleWeight = hasScaleWeight;
    }

    public void setMatnr(String matnr) {
        this.matnr = matnr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginPrice(Long originPrice) {
        this.originPrice = originPrice;
    }

    public void setProSmartTradeWare(Integer proSmartTradeWare) {
        this.proSmartTradeWare = proSmartTradeWare;
    }

    public void setSeparateRow(Integer separateRow) {
        this.separateRow = separateRow;
    }

    public void setUnitOriginPrice(Long unitOriginPrice) {
        this.unitOriginPrice = unitOriginPrice;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWareCode(String wareCode) {
        this.wareCode = wareCode;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
