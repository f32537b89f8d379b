/*
 * Adds one nullable gift amount to the inherited base ware fields; everything else, including
 * serialization, comes from the parent.
 */
package com.priberix.outergopos.bean.pay;

public class PriberixGiftWareVo extends PriberixBaseWareVo {

    // 赠品优惠后总单价 单位 分
    private Long giftDiscountPrice;
    
    public Long getGiftDiscountPrice() {
        return giftDiscountPrice;
    }
    
    public void setGiftDiscountPrice(Long giftDiscountPrice) {
        this.giftDiscountPrice = giftDiscountPrice;
    }
    
}
