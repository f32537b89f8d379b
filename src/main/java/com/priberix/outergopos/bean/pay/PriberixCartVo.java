/*
 * A serializable response shape for a priced cart: id, counts, several amounts noted as fen,
 * promotion failure and ware group lists, order numbers, a QR URL and a coupon group. It can nest
 * another instance of itself. Lists are stored and returned by reference, not copied. Only count
 * starts at 0 and only getPrevent supplies a default; every other boxed field stays null until
 * set.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车响应类
 *
 */
public class PriberixCartVo implements Serializable {

    /**
     * A fixed id keeps serialized instances compatible across field changes that don't affect the
     * serialized form.
     */
    private static final long serialVersionUID = -7119601289202610795L;

    private String cartId;

    /**
     * Of the enclosing type, so responses can nest; nothing here limits the depth or stops it from
     * pointing back to itself.
     */
    private PriberixCartVo nonmemberCartVo;

    //商品数量
    private Integer count = 0;

    // 无券请况下原价 单位 分
    private Long originalPrice;

    // 程序计算结果无券请况下原价 单位 分
    private Long calcDiscountPrice;

    // 折扣金额, 如果有全场参与的促销, 则包含一件商品只跟一个店铺满减的两种情况
    private Long discountPrice;

    //会员折扣
    private Long memberDiscountsPrice;

    // 商品间( 换购 0元购 )  +  商品内( 满赠 满减 搭配)
    private Long itemVendorDivstradeDiscountPirce;

    // 跨商品( 多个商品才能参加的促销，例如满100元减10元 )
    private Long exItemVendorDivstradeDiscountAmount;

    // 促销失败商品列表
    private List<PriberixFailureWareVo> failureWareList;

    // 商品分组列表
    private List<PriberixWareGroupVo> wareGroupList;

    // 本件数
    private Integer sum;

    // 订单号列表
    private List<String> miniffOrderNoList;

    // 优惠券 展示列表
    private PriberixPromotionGroupVo promotionGroup;

    // 二维码地址
    private String qrUrl;

    /**
     * A nullable flag; getPrevent reads null as 0.
     */
    private Integer prevent;


    // 商品单间优惠，即折扣价格，等于满送合计
    private Long wareDiscountPrice;

    // 单价乘数量之和
    private Long wareDiscountAmount;


    public Long getCalcDiscountPrice() {
        return calcDiscountPrice;
    }

    public String getCartId() {
        return cartId;
    }

    /**
     * Returns 0 on a fresh object because of the field initializer, unless setCount(null) was
     * called.
     */
    public Integer getCount() {
        return count;
    }

    public Long getDiscountPrice() {
        return discountPrice;
    }

    public Long getExItemVendorDivstradeDiscountAmount() {
        return exItemVendorDivstradeDiscountAmount;
    }


    /**
     * Returns the stored list itself, which may be null; a caller's edits change this object.
     */
    public List<PriberixFailureWareVo> getFailureWareList() {
        return failureWareList;
    }

    public Long getItemVendorDivstradeDiscountPirce() {
        return itemVendorDivstradeDiscountPirce;
    }

    /**
     * 会员总折扣
     */
    public Long getMemberDiscountsPrice() {
        return memberDiscountsPrice;
    }

    public List<String> getMiniffOrderNoList() {
        return miniffOrderNoList;
    }

    public PriberixCartVo getNonmemberCartVo() {
        return nonmemberCartVo;
    }

    public Long getOriginalPrice() {
        return originalPrice;
    }

    public Integer getPrevent() {
        // Maps null to 0 so callers can unbox without a null check; the field keeps its null.
        return prevent == null ? 0 : prevent;
    }

    public PriberixPromotionGroupVo getPromotionGroup() {
        return promotionGroup;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public Integer getSum() {
        return sum;
    }

    public Long getWareDiscountAmount() {
        return wareDiscountAmount;
    }

    public Long getWareDiscountPrice() {
        return wareDiscountPrice;
    }

    /**
     * Same as the failure list: returned by reference and possibly null.
     */
    public List<PriberixWareGroupVo> getWareGroupList() {
        return wareGroupList;
    }

    public void setCalcDiscountPrice(Long calcDiscountPrice) {
        this.calcDiscountPrice = calcDiscountPrice;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDiscountPrice(Long discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setExItemVendorDivstradeDiscountAmount(Long exItemVendorDivstradeDiscountAmount) {
        this.exItemVendorDivstradeDiscountAmount = exItemVendorDivstradeDiscountAmount;
    }

    public void setFailureWareList(List<PriberixFailureWareVo> failureWareList) {
        this.failureWareList = failureWareList;
    }

    public void setItemVendorDivstradeDiscountPirce(Long itemVendorDivstradeDiscountPirce) {
        this.itemVendorDivstradeDiscountPirce = itemVendorDivstradeDiscountPirce;
    }

    public void setMemberDiscountsPrice(Long memberDiscountsPrice) {
        this.memberDiscountsPrice = memberDiscountsPrice;
    }

    public void setMiniffOrderNoList(List<String> miniffOrderNoList) {
        this.miniffOrderNoList = miniffOrderNoList;
    }

    public void setNonmemberCartVo(PriberixCartVo nonmemberCartVo) {
        this.nonmemberCartVo = nonmemberCartVo;
    }

    public void setOriginalPrice(Long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrevent(Integer prevent) {
        this.prevent = prevent;
    }

    public void setPromotionGroup(PriberixPromotionGroupVo promotionGroup) {
        this.promotionGroup = promotionGroup;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public void setSum(Integer sum) {
        this.sum = sum;
    }

    public void setWareDiscountAmount(Long wareDiscountAmount) {
        this.wareDiscountAmount = wareDiscountAmount;
    }

    public void setWareDiscountPrice(Long wareDiscountPrice) {
        this.wareDiscountPrice = wareDiscountPrice;
    }

    public void setWareGroupList(List<PriberixWareGroupVo> wareGroupList) {
        this.wareGroupList = wareGroupList;
    }

}
