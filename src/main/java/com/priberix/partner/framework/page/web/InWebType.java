/*
 * Integer codes selecting a kind of in-app web page, plus the NAME string. -1 is the default, and
 * the positive codes skip several values.
 */
package com.priberix.partner.framework.page.web;

/**
 * 获取是否到app内页的
 */
public class InWebType {
    public static final String NAME = "InWebType";

    public static final int DEFAULT_IN_TYPE = -1;

    public static final int PRODUCT_MORE_DETAIL_TYPE = 1;

    public static final int HELP_CENTER_TYPE = 2;

    public static final int USER_VIEW_PROTOCEL = 3;

    public static final int OUT_APP_H5_TYPE = 4;

    public static final int USER_PROMOTION = 5;

    public static final int H5_PROMOTION_DETAIL = 6;

    public static final int H5_PRE_SALE_LIST = 7;

    public static final int H5_PRE_SALE = 8;

    public static final int H5_PRE_SALE_PAY = 9;

    public static final int H5_NORMAL_TYPE = 11;

    public static final int H5_PRE_MIAOSHA_PAY = 16;

    public static final int H5_OVER_SEAS_PAY = 18;
}
