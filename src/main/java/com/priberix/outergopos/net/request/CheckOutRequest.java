/*
 * Carries a take-out order id and a ware inputs string. BaseRequest reads both through their
 * getters and sends each non-empty one as a parameter.
 */
package com.priberix.outergopos.net.request;

public class CheckOutRequest extends BaseRequest {
    private String takeOutOrderId;

    private String wareInputsStr;

    public String getTakeOutOrderId() {
        return takeOutOrderId;
    }

    public String getWareInputsStr() {
        return wareInputsStr;
    }

    public void setTakeOutOrderId(String takeOutOrderId) {
        this.takeOutOrderId = takeOutOrderId;
    }

    public void setWareInputsStr(String wareInputsStr) {
        this.wareInputsStr = wareInputsStr;
    }
}
