/*
 * Stand-in for the mPaaS code recognition engine (com.alipay.mobile.mascanengine, not served):
 * one decoded code.
 */
package com.alipay.mobile.mascanengine;

public class MaScanResult {
    public String text;
}
