/*
 * Action string values for page jumps; each equals its constant name.
 */
package com.priberix.outergopos.constant;

/**
 * description: 页面和界面内跳转
 */
public class PageActionValue {
    public final static String ACTION_START_ADD = "ACTION_START_ADD";  //开始展示添加sku界面
    public final static String ACTION_START_SHOPPING = "ACTION_START_SHOPPING";
}
