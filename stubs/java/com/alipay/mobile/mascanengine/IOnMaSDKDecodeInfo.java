/*
 * Stand-in for the mPaaS code recognition engine (not served): frame statistics while decoding.
 */
package com.alipay.mobile.mascanengine;

public interface IOnMaSDKDecodeInfo {
    void onGetMaProportion(float proportion);

    void onGetAvgGray(int gray);
}
