/*
 * Holds the interval between location updates, one second by default.
 */
package com.priberix.location.common.bean;

/**
 * 定位时间间隔设置
 */
public class SettingParams {
    public long interval = 1 * 1000L;//间隔时间（毫秒）
}
