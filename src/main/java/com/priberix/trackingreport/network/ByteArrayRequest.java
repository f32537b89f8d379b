/*
 * Volley request that returns the raw NetworkResponse and picks its body from the type of
 * postBody. A non-empty String is sent as its bytes, a RequestMap through its HttpEntity, which
 * also supplies the content type, and a Map as Volley form params. The given headers are merged
 * over Volley's defaults, and the response goes to the ByteArrayLoadController, which is also
 * registered as the error listener.
 */
package com.priberix.trackingreport.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.trackingreport.network.params.HttpEntity;
import com.priberix.trackingreport.network.params.RequestMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 其返回值为字节数组的 Request
 */
public class ByteArrayRequest extends Request<NetworkResponse> {

    private Object mPostBody;

    private Map<String, String> mHeaders;

    private HttpEntity mHttpEntity;

    private ByteArrayLoadController mLoadController;

    public ByteArrayRequest(int method, String url, Object postBody, Map<String, String> headers, ByteArrayLoadController loadController) {
        // The controller doubles as Volley's error listener, so both outcomes reach the same
        // LoadListener.
        super(method, url, loadController);

        mPostBody = postBody;
        mHeaders = headers;
        mLoadController = loadController;
        if (postBody != null && postBody instanceof RequestMap) {
            RequestMap requestMap = (RequestMap) postBody;
            // Built once here; getBody and getBodyContentType both reuse this entity.
            mHttpEntity = requestMap.getEntity();
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mLoadController.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mPostBody != null && mPostBody instanceof String) {
            String body = (String) mPostBody;
            if (!TextUtils.isEmpty(body)) {
                // Encoded with the platform default charset.
                return body.getBytes();
            }
        }

        if (mHttpEntity != null) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            try {
                mHttpEntity.writeTo(bout);
                return bout.toByteArray();
            } catch (IOException e) {
                // An IOException falls through to super.getBody; since getParams returns the map
                // only when there is no entity, that path sends no body.
                e.printStackTrace();
            } catch (Throwable e) {
                CollectionTryCatchInfo.collectCatchException(e);
                throw e;
            } finally {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        if (mHttpEntity != null) {
            return mHttpEntity.getContentType();
        } else {
            return super.getBodyContentType();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default is an immutable empty map, so it is replaced before putAll would be
        // called on it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        if (mHeaders != null && !mHeaders.isEmpty()) {
            headers.putAll(mHeaders);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (mHttpEntity == null && mPostBody != null && mPostBody instanceof Map) {
            // Unchecked cast; a Map with non-String keys or values fails only when Volley encodes
            // it.
            return (Map<String, String>)mPostBody;
        }
        return super.getParams();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        // Every response counts as success here; whether the payload is good is decided later when
        // the listener parses it.
        return Response.success(networkResponse, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

}
