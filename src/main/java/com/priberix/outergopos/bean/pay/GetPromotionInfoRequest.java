/*
 * Holds the parameters of a promotion-info request on top of what BaseRequest already carries:
 * cashier, desk number, take-out order id, the cart passed as a single string, and a
 * duplicate-prevention flag. Each field is read and written through plain accessors with no
 * checks, so any value, including null, goes out exactly as set.
 */
package com.priberix.outergopos.bean.pay;

import com.priberix.outergopos.net.request.BaseRequest;

/**
 * 营销信息请求.
 *
 */
public class GetPromotionInfoRequest extends BaseRequest {
    /**
     * 收银员
     */
    private String cashierId;
    /**
     * 桌台号
     */
    private String deskNum;
    /**
     * 0： 不防重 1:防重 -1 不传
     */
    private String prevent = "-1";
    /**
     * 外卖订单号
     */
    private String takeOutOrderId;
    /**
     * 购物车数据
     */
    private String wareInputsStr;

    public String getCashierId() {
        return cashierId;
    }

    public String getDeskNum() {
        return deskNum;
    }

    /**
     * Returns "-1" until setPrevent is called, because the field starts at that value rather than
     * null.
     */
    public String getPrevent() {
        return prevent;
    }

    public String getTakeOutOrderId() {
        return takeOutOrderId;
    }

    public String getWareInputsStr() {
        return wareInputsStr;
    }

    public void setCashierId(String cashierId) {
        this.cashierId = cashierId;
    }

    public void setDeskNum(String deskNum) {
        this.deskNum = deskNum;
    }

    public void setPrevent(String prevent) {
        this.prevent = prevent;
    }

    public void setTakeOutOrderId(String takeOutOrderId) {
        this.takeOutOrderId = takeOutOrderId;
    }

    public void setWareInputsStr(String wareInputsStr) {
        this.wareInputsStr = wareInputsStr;
    }
}
