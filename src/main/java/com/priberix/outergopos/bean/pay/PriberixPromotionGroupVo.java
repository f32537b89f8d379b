/*
 * A serializable wrapper around one list of promotions, which is stored and returned by reference
 * and may be null; nothing here copies or sorts it.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;
import java.util.List;

/**
 * 平台优惠券 分组展示 
 *
 */
public class PriberixPromotionGroupVo implements Serializable {

    private static final long serialVersionUID = 5639826948318704886L;

    private List<PriberixPromotionVo> promotionList;

    public List<PriberixPromotionVo> getPromotionList() {
        return promotionList;
    }

    public void setPromotionList(List<PriberixPromotionVo> promotionList) {
        this.promotionList = promotionList;
    }
}
