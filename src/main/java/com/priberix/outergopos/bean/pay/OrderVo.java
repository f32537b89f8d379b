/*
 * Holds a cart or order response: the order id, ware lists, amounts, discount and payment details,
 * receipt data, and flags for interception, blacklisting and warnings. Monetary amounts are Long
 * values except totalPrice, which is a Double. No arithmetic ties the amounts together here, so
 * totals such as actualPayAmount are taken as delivered rather than derived from the detail lists.
 * The collections and the map are null until set and are returned without copying, so a caller who
 * edits them changes this object.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 购物车响应信息.
 *
 */
public class OrderVo implements Serializable {
    /*
     * 实付
     */
    private Long actualPayAmount;
    /*
     * 优惠明细
     */
    private List<DiscountDetail> discountDetailList;
    /*
     * dmall优惠券
     */
    private Long priberixCouponAmount;
    /*
     * dmall优惠
     */
    private Long priberixDiscountAmount;
    /*
     * 需要传递给外设的数据
     */
    private Map<String, String> fieldNameMap;
    /*
     * 是否有小票
     */
    private int hasReceipt;
    /**
     * 拦截标识，用于不同类型拦截
     * <p>
     * -4：s2b商户白名单拦截 \n
     * -3：式样拦截 \n
     * -2：禁调拦截 \n
     * -1：禁售拦截   <br/>
     */
    private Integer interceptFlag;
    /**
     * 免小票 1：免小票 0:不免小票
     */
    private Integer isFree;
    /*
     * 磁扣商品
     */
    private List<OrderWareVo> magneticWareList;
    /**
     * 订单黑名单等级: 1: 风控认证; 2: 淘汰云和VIP用户。 如果null, 表示没有订单黑名单或者云实验没命中
     */
    private Integer orderBlacklistLevel;
    /*
     * 订单号
     */
    private Long orderId;
    /*
     * 商品
     */
    private List<OrderWareVo> orderWareList;
    /*
     * 支付明细
     */
    private List<DiscountDetail> payDetailList;
    /*
     * 支付减免金额
     */
    private Long payDiscountAmount;
    /*
     * 支付时间
     */
    private Long payTime;
    /*
     * 支付类型
     */
    private String payType;
    /*
     * 图片
     */
    private String pic;
    /*
     * 点击后弹出的内容展示 (APP内块只用这个) , 拼装后在remark字段里面
     */
    private String picActionPath;
    /*
     * 积分
     */
    private Long pointAmount;
    /*
     * 营销信息
     */
    private List<DiscountDetail> promotionDetail;
    /*
     * 抹零优惠
     */
    private Long randomDiscountAmount;
    /*
     * 抹零结算提示(后台配置的旧样式)
     */
    private String randomDiscountText;
    /*
     * 抹零结算提示(后台配置的新样式)
     */
    private String randomDiscountTextV1;
    /*
     * 小票
     */
    private String receipt;
    /**
     * 订单来源标示
     * <p>
     * 0：DDDSC下单 <br/>
     * 1：TLBSC下单 <br/>
     * 2：BY下单  <br/>
     * -1：默认不区分    <br/>
     */
    private Integer sourceTag;
    /*
     * 门店
     */
    private String storeName;
    /*
     * 总优惠
     */
    private Long totalDiscountAmount;
    /*
     * 原价
     */
    private Double totalPrice;
    /*
     * 选择的优惠券
     */
    private Long useCoupon;
    /*
     * 商家优惠券
     */
    private Long vendorCouponAmount;
    /*
     * 商家优惠
     */
    private Long wareAmtDeductVenderPromotion;
    /*
     * 商品减免描述信息
     */
    private String wareAmtWithVenderPromotionDesc;
    /*
     * 商品数量
     */
    private Integer wareSum;
    /*
     * 是否警告
     */
    private boolean warning;

    /**
     * Returned exactly as set; it is not recomputed from totalPrice minus totalDiscountAmount.
     */
    public Long getActualPayAmount() {
        return actualPayAmount;
    }

    /**
     * discountDetailList, payDetailList and promotionDetail all hold DiscountDetail, but they are
     * kept as three separate lists with separate setters.
     */
    public List<DiscountDetail> getDiscountDetailList() {
        return discountDetailList;
    }

    public Long getPriberixCouponAmount() {
        return priberixCouponAmount;
    }

    public Long getPriberixDiscountAmount() {
        return priberixDiscountAmount;
    }

    public Map<String, String> getFieldNameMap() {
        return fieldNameMap;
    }

    /**
     * A primitive int, so an unset receipt flag reads as 0 rather than null, unlike the boxed
     * Integer flags beside it.
     */
    public int getHasReceipt() {
        return hasReceipt;
    }

    /**
     * Null means no interception code was set; the negative codes listed on the field are not
     * checked here, so any Integer passes through.
     */
    public Integer getInterceptFlag() {
        return interceptFlag;
    }

    /**
     * Boxed, so besides 1 and 0 it can be null when the response carries no value.
     */
    public Integer getIsFree() {
        return isFree;
    }

    public List<OrderWareVo> getMagneticWareList() {
        return magneticWareList;
    }

    /**
     * Null is a meaningful result here: per the field note, it means no blacklist hit.
     */
    public Integer getOrderBlacklistLevel() {
        return orderBlacklistLevel;
    }

    public Long getOrderId() {
        return orderId;
    }

    /**
     * orderWareList and magneticWareList are both lists of OrderWareVo held separately; nothing
     * here moves wares between them.
     */
    public List<OrderWareVo> getOrderWareList() {
        return orderWareList;
    }

    public List<DiscountDetail> getPayDetailList() {
        return payDetailList;
    }

    /**
     * payDiscountAmount, pointAmount and useCoupon are stored independently; this class never adds
     * any of them to actualPayAmount or subtracts them from it.
     */
    public Long getPayDiscountAmount() {
        return payDiscountAmount;
    }

    public Long getPayTime() {
        return payTime;
    }

    public String getPayType() {
        return payType;
    }

    public String getPic() {
        return pic;
    }

    public String getPicActionPath() {
        return picActionPath;
    }

    public Long getPointAmount() {
        return pointAmount;
    }

    public List<DiscountDetail> getPromotionDetail() {
        return promotionDetail;
    }

    /**
     * Holds the rounding-off discount amount; its two text prompts, old style and new style, are
     * kept in separate fields and either may be null.
     */
    public Long getRandomDiscountAmount() {
        return randomDiscountAmount;
    }

    public String getRandomDiscountText() {
        return randomDiscountText;
    }

    public String getRandomDiscountTextV1() {
        return randomDiscountTextV1;
    }

    public String getReceipt() {
        return receipt;
    }

    /**
     * The -1 default listed on the field is a value the producer sends; the field itself starts as
     * null here.
     */
    public Integer getSourceTag() {
        return sourceTag;
    }

    public String getStoreName() {
        return storeName;
    }

    public Long getTotalDiscountAmount() {
        return totalDiscountAmount;
    }

    /**
     * A Double, unlike the other amounts, so combining it with the Long amounts needs an explicit
     * conversion.
     */
    public Double getTotalPrice() {
        return totalPrice;
    }

    public Long getUseCoupon() {
        return useCoupon;
    }

    /**
     * vendorCouponAmount and wareAmtDeductVenderPromotion are the vendor counterparts of the two
     * priberix amounts and, like them, are set and read independently.
     */
    public Long getVendorCouponAmount() {
        return vendorCouponAmount;
    }

    public Long getWareAmtDeductVenderPromotion() {
        return wareAmtDeductVenderPromotion;
    }

    public String getWareAmtWithVenderPromotionDesc() {
        return wareAmtWithVenderPromotionDesc;
    }

    /**
     * A boxed count set by the producer; it is not computed from the size of orderWareList.
     */
    public Integer getWareSum() {
        return wareSum;
    }

    /**
     * The boolean getter uses the is-prefix, so bean tools see the property as warning; being
     * primitive, it reads false until set.
     */
    public boolean isWarning() {
        return warning;
    }

    public void setActualPayAmount(Long actualPayAmount) {
        this.actualPayAmount = actualPayAmount;
    }

    public void setDiscountDetailList(List<DiscountDetail> discountDetailList) {
        this.discountDetailList = discountDetailList;
    }

    public void setPriberixCouponAmount(Long priberixCouponAmount) {
        this.priberixCouponAmount = priberixCouponAmount;
    }

    public void setPriberixDiscountAmount(Long priberixDiscountAmount) {
        this.priberixDiscountAmount = priberixDiscountAmount;
    }

    /**
     * The map is stored by reference, so later changes made by the setter's caller show up in
     * getFieldNameMap.
     */
    public void setFieldNameMap(Map<String, String> fieldNameMap) {
        this.fieldNameMap = fieldNameMap;
    }

    /**
     * Accepts any int; no range check ties it to 0 or 1.
     */
    public void setHasReceipt(int hasReceipt) {
        this.hasReceipt = hasReceipt;
    }

    public void setInterceptFlag(Integer interceptFlag) {
        this.interceptFlag = interceptFlag;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public void setMagneticWareList(List<OrderWareVo> magneticWareList) {
        this.magneticWareList = magneticWareList;
    }

    public void setOrderBlacklistLevel(Integer orderBlacklistLevel) {
        this.orderBlacklistLevel = orderBlacklistLevel;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setOrderWareList(List<OrderWareVo> orderWareList) {
        this.orderWareList = orderWareList;
    }

    public void setPayDetailList(List<DiscountDetail> payDetailList) {
        this.payDetailList = payDetailList;
    }

    public void setPayDiscountAmount(Long payDiscountAmount) {
        this.payDiscountAmount = payDiscountAmount;
    }

    public void setPayTime(Long payTime) {
        this.payTime = payTime;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPicActionPath(String picActionPath) {
        this.picActionPath = picActionPath;
    }

    public void setPointAmount(Long pointAmount) {
        this.pointAmount = pointAmount;
    }

    public void setPromotionDetail(List<DiscountDetail> promotionDetail) {
        this.promotionDetail = promotionDetail;
    }

    public void setRandomDiscountAmount(Long randomDiscountAmount) {
        this.randomDiscountAmount = randomDiscountAmount;
    }

    public void setRandomDiscountText(String randomDiscountText) {
        this.randomDiscountText = randomDiscountText;
    }

    public void setRandomDiscountTextV1(String randomDiscountTextV1) {
        this.randomDiscountTextV1 = randomDiscountTextV1;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setSourceTag(Integer sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setTotalDiscountAmount(Long totalDiscountAmount) {
        this.totalDiscountAmount = totalDiscountAmount;
    }

    /**
     * Boxed Double, so null can be set and getTotalPrice will then return null.
     */
    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUseCoupon(Long useCoupon) {
        this.useCoupon = useCoupon;
    }

    public void setVendorCouponAmount(Long vendorCouponAmount) {
        this.vendorCouponAmount = vendorCouponAmount;
    }

    public void setWareAmtDeductVenderPromotion(Long wareAmtDeductVenderPromotion) {
        this.wareAmtDeductVenderPromotion = wareAmtDeductVenderPromotion;
    }

    public void setWareAmtWithVenderPromotionDesc(String wareAmtWithVenderPromotionDesc) {
        this.wareAmtWithVenderPromotionDesc = wareAmtWithVenderPromotionDesc;
    }

    public void setWareSum(Integer wareSum) {
        this.wareSum = wareSum;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }
}
