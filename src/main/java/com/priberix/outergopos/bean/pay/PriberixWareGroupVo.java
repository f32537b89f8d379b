/*
 * Pairs one promotion group with the list of wares it covers; both references are stored and
 * returned as given, so the list is shared with whoever set it.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;
import java.util.List;

/**
 * 营销活动.
 *
 */
public class PriberixWareGroupVo implements Serializable {
    private static final long serialVersionUID = 6061582999692242889L;
    private PriberixPromotionGroupVo promotionGroup;
    /**
     * Null until setWareList is called.
     */
    private List<PriberixWareVo> wareList;

    public PriberixPromotionGroupVo getPromotionGroup() {
        return promotionGroup;
    }

    public List<PriberixWareVo> getWareList() {
        return wareList;
    }

    public void setPromotionGroup(PriberixPromotionGroupVo promotionGroup) {
        this.promotionGroup = promotionGroup;
    }

    public void setWareList(List<PriberixWareVo> wareList) {
        this.wareList = wareList;
    }
}
