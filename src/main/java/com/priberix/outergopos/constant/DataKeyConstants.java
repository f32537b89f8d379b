/*
 * String keys for passing data between pages; each value equals its constant name, so no two keys
 * collide.
 */
package com.priberix.outergopos.constant;

/**
 * description: page间的数据传递Key
 */
public class DataKeyConstants {
    public final static String PAGEDATA_ACTION = "PAGEDATA_ACTION";  //跳转动作传参
    public final static String PAGEDATA_SKU_LIST = "PAGEDATA_SKU_LIST";  //sku列表数据
    public final static String PAGEDATA_SKU = "PAGEDATA_SKU";  //sku数据

    public final static String PAGEDATA_PAY_RESULT = "PAGEDATA_PAY_RESULT";  //支付成功后的信息
}
