/*
 * Stand-in for the mPaaS scan service (not served): a recognition engine and the callback that
 * receives its results.
 */
package com.alipay.mobile.bqcscanservice;

public interface BQCScanEngine {
    interface EngineCallback {
    }
}
