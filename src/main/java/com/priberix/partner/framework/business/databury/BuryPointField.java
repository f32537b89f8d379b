/*
 * Holds the event name constants that BuryPointApi passes to BuryPointData, one per tracked event
 * such as page enter, page view, push reach or element click.
 */
package com.priberix.partner.framework.business.databury;

public class BuryPointField {
    public static final String EVENT_ElEMENT_CLICK = "element_click";
    public static final String EVENT_ElEMENT_IMPRESSION = "element_impression";
    public static final String EVENT_BLUETOOTH = "bluetooth";
    /**
     * Unlike the other names, this one starts with "$"; BuryPointApi.onReceiveNewTdc sends it.
     */
    public static final String EVENT_NEW_TDC = "$track_data_code";
    public static final String EVENT_USER_REGISTER_CLICK = "user_register_click";
    //页面生命周期_页面进入
    public static final String EVENT_PAGE_ENTER_PV = "page_enter";
    //页面生命周期_页面关闭
    public static final String EVENT_PAGE_PV = "page_view";
    public static final String EVENT_APPLICATION_START = "application_start";
    public static final String EVENT_APPLICATION_END = "application_end";
    //通知推送点击
    public static final String EVENT_PUSH_CLICK = "push_click";
    //通知消息到达
    public static final String EVENT_PUSH_REACH = "push_reach";

    //加入购物车
    public static final String EVENT_CART_ADD = "add_cart";
}
