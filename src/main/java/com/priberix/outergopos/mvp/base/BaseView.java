package com.priberix.outergopos.mvp.base;

/**
 * 功能描述: View基类接口
 */
public interface BaseView {
}
