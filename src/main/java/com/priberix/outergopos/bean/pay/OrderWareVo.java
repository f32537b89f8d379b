/*
 * Serializable value object for one item on an order: display data (name, image, warning text and
 * icon list), quantity, several price fields, points deduction, promotion totals and the material
 * and item codes. It holds no logic: each getter returns the stored field and each setter
 * overwrites it without checks, so the boxed fields stay null until set while the primitive
 * integralAmount starts at 0.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;
import java.util.List;

public class OrderWareVo implements Serializable {

    private Integer groupId; // 临时商品
    private Integer wareType; // 0是普通商品，2是赠品
    private String giftGroupId; // 赠品borderId

    @Deprecated
    private Integer prevWareTag; //前缀 1 no, 2
    /**
     * Kept apart from prevWareTag, which its note gives the same values; nothing here copies one
     * into the other.
     */
    private Integer prevWareTagV1; //前缀 1 no, 2

    private String wareImgUrl; //图片
    private String wareName; //商品名称
    private String warningMsg; //警示语
    private List<String> warningImgs; //警示Icon列表
    private Integer wareNum; //商品数量


    @Deprecated
    private Double price;
    private Double priceOri; //原价
    private Double priceV1; //（紧急放他前往）加价售卖
    private Double originPrice; //原价 优先显示

    /**
     * This is a primitive int, so unlike the boxed fields it can never be null and reads 0 when
     * unset.
     */
    private int integralAmount; //积分抵扣的金额 例如10积分抵扣1块钱，你用了20积分就是2块钱

    /**
     * A worked case of the formula in the note: 3 items with original price 10 and discounted
     * price 9 give 3 × (10 − 9) = 3. It is stored as a Long while the unit prices are Double, and
     * this class does no conversion between them.
     */
    private Long warePromotionPrice; //商品满减、特价合计优惠 例如满二件打9折 换算成具体金额，它等于 数量 *(原价 - 折扣价)
    /**
     * This is the only protected field, so subclasses and classes in this package can read or
     * write it directly without going through the setter.
     */
    protected Long wareAmtDeductVenderPromotion; //扣除商家优惠后总优惠 因为满减只和商品品类数有关，和具体买的商品数量无关  例如满二件打9折 不论买几件最终只优惠一次。
    private String matnr; //物料号
    private String itemNum; // sku  和 matnr 一样的

    public String getGiftGroupId() {
        return giftGroupId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public int getIntegralAmount() {
        return integralAmount;
    }

    public String getItemNum() {
        return itemNum;
    }

    public String getMatnr() {
        return matnr;
    }

    public Double getOriginPrice() {
        return originPrice;
    }

    public Integer getPrevWareTag() {
        return prevWareTag;
    }

    public Integer getPrevWareTagV1() {
        return prevWareTagV1;
    }

    public Double getPrice() {
        return price;
    }

    public Double getPriceOri() {
        return priceOri;
    }

    public Double getPriceV1() {
        return priceV1;
    }

    public Long getWareAmtDeductVenderPromotion() {
        return wareAmtDeductVenderPromotion;
    }

    public String getWareImgUrl() {
        return wareImgUrl;
    }

    public String getWareName() {
        return wareName;
    }

    public Integer getWareNum() {
        return wareNum;
    }

    public Long getWarePromotionPrice() {
        return warePromotionPrice;
    }

    public Integer getWareType() {
        return wareType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list are
     * seen by this object.
     */
    public List<String> getWarningImgs() {
        return warningImgs;
    }

    public String getWarningMsg() {
        return warningMsg;
    }

    public void setGiftGroupId(String giftGroupId) {
        this.giftGroupId = giftGroupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setIntegralAmount(int integralAmount) {
        this.integralAmount = integralAmount;
    }

    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }

    public void setMatnr(String matnr) {
        this.matnr = matnr;
    }

    public void setOriginPrice(Double originPrice) {
        this.originPrice = originPrice;
    }

    public void setPrevWareTag(Integer prevWareTag) {
        this.prevWareTag = prevWareTag;
    }

    public void setPrevWareTagV1(Integer prevWareTagV1) {
        this.prevWareTagV1 = prevWareTagV1;
    }

    @Deprecated
    public void setPrice(Double price) {
        this.price = price;
    }

    public void setPriceOri(Double priceOri) {
        this.priceOri = priceOri;
    }

    public void setPriceV1(Double priceV1) {
        this.priceV1 = priceV1;
    }

    public void setWareAmtDeductVenderPromotion(Long wareAmtDeductVenderPromotion) {
        this.wareAmtDeductVenderPromotion = wareAmtDeductVenderPromotion;
    }

    public void setWareImgUrl(String wareImgUrl) {
        this.wareImgUrl = wareImgUrl;
    }

    public void setWareName(String wareName) {
        this.wareName = wareName;
    }

    public void setWareNum(Integer wareNum) {
        this.wareNum = wareNum;
    }

    public void setWarePromotionPrice(Long warePromotionPrice) {
        this.warePromotionPrice = warePromotionPrice;
    }

    public void setWareType(Integer wareType) {
        this.wareType = wareType;
    }

    /**
     * Keeps a reference to the caller's list, so later changes to that list show up here.
     */
    public void setWarningImgs(List<String> warningImgs) {
        this.warningImgs = warningImgs;
    }

    public void setWarningMsg(String warningMsg) {
        this.warningMsg = warningMsg;
    }

    /**
     * Fixed stream identifier; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 8374253931807395561L;
}
