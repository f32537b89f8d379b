package com.priberix.partner.framework.util;

/**
 * Load state for data shown on a page, including the empty result.
 */
public enum EmptyStatus {
    LOADING, // 加载中
    LOAD_FAILED,//加载失败
    LOAD_SUCCESS,//加载成功
    EMPTY// 数据为空 其实也是加载成功
}
