/*
 * Keeps the request bound to it so callers can cancel it; cancel does nothing before bindRequest.
 */
package com.priberix.trackingreport.network;

import com.android.volley.Request;

/**
 * 加载控制器
 */
public abstract class LoadController {

    private Request<?> mRequest;

    public void bindRequest(Request<?> request) {
        mRequest = request;
    }

    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
