/*
 * Stand-in for the mPaaS code recognition engine (not served): the codes decoded from one frame.
 */
package com.alipay.mobile.mascanengine;

public class MultiMaScanResult {
    public MaScanResult[] maScanResults;
}
