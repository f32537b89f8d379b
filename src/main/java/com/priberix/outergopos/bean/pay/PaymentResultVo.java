/*
 * Serializable result of a payment attempt. It bundles the order and POS configuration objects
 * with the user, phone, device, cart, store page, order source, merchant id and status fields.
 * There are only plain getters and setters, and every field is a reference type, so each one is
 * null until it is set.
 */
package com.priberix.outergopos.bean.pay;

import java.io.Serializable;

/**
 * 付款单结构体
 */
public class PaymentResultVo implements Serializable {
    /**
     * Serializing this object also writes the nested OrderVo and OperationConfigVo, so their
     * classes must be serializable too. Since no serialVersionUID is declared, the runtime derives
     * one from the class shape, and adding or removing fields changes it.
     */
    private OrderVo orderVo;  //订单信息对象
    private OperationConfigVo operationConfigVo;  //POS端订单配置对象

    private String phone; //用户手机号
    private String storeUrl; //商店页面
    private String deviceId; //设备deviceId
    private Integer orderOrigin; //订单来源(枚举请见“订单来源”)
    /**
     * This field is boxed, so it is null before any status is set. The note lists only codes 1 and
     * 2, and the setter accepts any value.
     */
    private Integer isSuccess; //是否支付成功；1支付中；2失败
    private Long userId; //用户Id
    private String cartId; //购物车Id
    private String wechatMchId;

    public String getCartId() {
        return cartId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getIsSuccess() {
        return isSuccess;
    }

    public OperationConfigVo getOperationConfigVo() {
        return operationConfigVo;
    }

    public Integer getOrderOrigin() {
        return orderOrigin;
    }

    public OrderVo getOrderVo() {
        return orderVo;
    }

    public String getPhone() {
        return phone;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public Long getUserId() {
        return userId;
    }

    public String getWechatMchId() {
        return wechatMchId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsSuccess(Integer isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setOperationConfigVo(OperationConfigVo operationConfigVo) {
        this.operationConfigVo = operationConfigVo;
    }

    public void setOrderOrigin(Integer orderOrigin) {
        this.orderOrigin = orderOrigin;
    }

    public void setOrderVo(OrderVo orderVo) {
        this.orderVo = orderVo;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setWechatMchId(String wechatMchId) {
        this.wechatMchId = wechatMchId;
    }
}
