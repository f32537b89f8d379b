/*
 * Volley listener that forwards a raw response's body bytes and headers unchanged to a
 * LoadListener, and forwards an error's message instead. Neither callback does anything when the
 * listener or its argument is null.
 */
package com.priberix.trackingreport.network;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 字节数组，返回值的响应的 LoadController 包装类
 */
public class ByteArrayLoadController extends LoadController implements Response.Listener<NetworkResponse>, Response.ErrorListener {

    private LoadListener mLoadListener;

    public ByteArrayLoadController(LoadListener listener) {
        mLoadListener = listener;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        if (mLoadListener != null && error != null) {
            String errorMsg = error.getMessage();
            // Gives the listener a fixed text when Volley supplies no message, so onError never
            // gets an empty string.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "Server Response Error";
            }

            mLoadListener.onError(errorMsg);
        }
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (mLoadListener != null && response != null) {
            mLoadListener.onSuccess(response.data, response.headers);
        }
    }
}
