/*
 * Maps push-message code strings to enum constants and keeps a description beside each code.
 * getNettyCodeByCode scans every constant and falls back to UNKNOWN. toString returns the code
 * string, so printing a constant gives back the text it was matched from.
 */
package com.priberix.outergopos.enums;

public enum PushCode {

    UNKNOWN("UNKNOWN", "未知类型"),
    DEVICE_INFO("DEVICE_INFO", "向服务器汇报设备信息"),
    OPEN_LOCAL_HTML("OPEN_LOCAL_HTML", "打开本地H5页面"),
    CLOSE_LOCAL_HTML("CLOSE_LOCAL_HTML", "关闭本地H5页面"),
    SELF_CASHIER_RESULT("SELF_CASHIER_RESULT", "自助收银支付结果"),
    CANCEL_ORDER("CANCEL_ORDER", "取消订单"),
    SEND_COMMAND("SEND_COMMAND", "下发指令"),
    FORWARD_MESSAGE("FORWARD_MESSAGE", "转发信息"),
    ;

    private PushCode(String code, String description) {
        this.code = code;
        this.description = description;
    }

    private String code;
    private String description;

    /**
     * Linear search over values(). Null, unmatched or differently cased input returns UNKNOWN
     * without throwing, because equals is called on the constant's code rather than on the
     * argument.
     */
    public static PushCode getNettyCodeByCode(String code) {
        for (PushCode _item : values()) {
            if (_item.code.equals(code)) {
                return _item;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return this.code;
    }
}
