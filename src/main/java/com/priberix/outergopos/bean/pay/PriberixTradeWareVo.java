package com.priberix.outergopos.bean.pay;

/**
 * 达标商品信息.
 *
 */
public class PriberixTradeWareVo extends PriberixBaseWareVo {
    /**
     * 单商品达标总金额
     */
    private Long tradeDiscountPrice;

    /**
     * The amount is a boxed Long and may be null when unset; unlike getUnitSingleDiscountPrice in
     * PriberixWareVo, no default is applied.
     */
    public Long getTradeDiscountPrice() {
        return tradeDiscountPrice;
    }

    public void setTradeDiscountPrice(Long tradeDiscountPrice) {
        this.tradeDiscountPrice = tradeDiscountPrice;
    }
}
