/*
 * Process-wide singleton around one Volley RequestQueue; init must run first, because sendRequest
 * throws without a queue and reads the stored context for its network check. get, post and
 * uploadFile wrap the caller's listener in a RequestListenerHolder and pass it to sendRequest.
 * sendRequest builds a ByteArrayRequest, sets a 5-second timeout with one retry, and queues it
 * only if the holder's onStart allows, which it does not when there is no network.
 */
package com.priberix.trackingreport.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.trackingreport.network.https.TTHurlStack;
import com.priberix.trackingreport.network.https.VolleyHelper;
import com.priberix.trackingreport.network.params.RequestMap;
import com.priberix.trackingreport.other.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理网络请求
 */
public class RequestManager {

    /**
     * Milliseconds per attempt; with backoff multiplier 1.0 the retry also gets 5000 ms.
     */
    private static final int TIMEOUT_COUNT = 5000;
    private static final int RETRY_TIMES = 1;

    private WeakReference<Context> mContextRef;

    private RequestQueue mRequestQueue;

    private RequestManager() {
    }

    /**
     * Fresh empty map per call, so callers never share one.
     */
    private Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public static RequestManager getInstance() {
        return RequestManagerHolder.instance;
    }

    private void sendRequest(int method, String url, Object params, Map<String, String> headers, LoadListener loadListener, boolean shouldCache) {
        // Fails loudly instead of dropping the request when init was skipped or no listener was
        // given.
        if (loadListener == null || mRequestQueue == null) {
            throw new NullPointerException("RequestManager sendRequest object is null");
        }

        ByteArrayLoadController loadController = new ByteArrayLoadController(loadListener);
        Request<NetworkResponse> request;
        // A RequestMap is always sent as an uncached POST, whatever method was passed.
        if (params instanceof RequestMap) {
            // 上传文件
            request = new ByteArrayRequest(Request.Method.POST, url, params, headers, loadController);
            request.setShouldCache(false);
        } else if (params instanceof Map) {
            // 提交键值对
            request = new ByteArrayRequest(method, url, params, headers, loadController);
            request.setShouldCache(shouldCache);
        } else {
            // 提交的不是键值对时，以 param= 拼接提交
            String suffix = "param=" + params;
            request = new ByteArrayRequest(method, url, suffix, headers, loadController);
        }

        if (headers != null && !headers.isEmpty()) {
            try {
                request.getHeaders().putAll(headers);
            } catch (AuthFailureError authFailureError) {
                CollectionTryCatchInfo.collectCatchException(authFailureError);
                authFailureError.printStackTrace();
            }
        }

        // One retry means at most two attempts before the error reaches onErrorResponse.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(TIMEOUT_COUNT, RETRY_TIMES, 1.0f);
        request.setRetryPolicy(policy);
        loadController.bindRequest(request);

        // Offline is detected here, before queueing; the holder then reports NETWORK_ERROR and
        // vetoes the send.
        boolean networkAvailable = Util.isNetworkAvailable(mContextRef.get());
        if (loadListener.onStart(networkAvailable)) {
            mRequestQueue.add(request);
        }
    }

    public <T> void get(String url, Class<T> clz, RequestListener<T> requestListener) {
        sendRequest(Request.Method.GET, url, null, getHeaders(), new RequestListenerHolder<T>(requestListener, clz), false);
    }

    public void init(Context context) {
        mContextRef = new WeakReference<>(context.getApplicationContext());
        // Keeps only the application context, weakly; the queue uses TTHurlStack built with
        // VolleyHelper's socket factory.
        mRequestQueue = Volley.newRequestQueue(mContextRef.get(), new TTHurlStack(null, VolleyHelper.getInstance().getSSLSocketFactory()));
    }


    /**
     * 发送HTTP POST请求
     *
     * @param url             请求地址
     * @param headers         请求头
     * @param params          请求参数 （放key，value），RequestMap用于上传文件
     * @param clz             解析返回的JSON数据类型，将JSON自动封装到 JavaBean 中
     * @param requestListener 请求监听器
     */
    public <T> void post(String url, Map<String, String> headers, Object params, Class<T> clz, RequestListener<T> requestListener) {
        Map<String, String> requestHeaders = headers;
        // A null or empty header map is swapped for a fresh empty one.
        if (headers == null || headers.isEmpty()) {
            requestHeaders = getHeaders();
        }
        // Caching is requested, but sendRequest applies it only to Map params.
        sendRequest(Request.Method.POST, url, params, requestHeaders, new RequestListenerHolder<T>(requestListener, clz), true);
    }

    /**
     * 上传文件
     *
     * @param url             请求地址
     * @param path            请求路径
     * @param file            文件
     * @param clz             返回结果类型
     * @param requestListener 请求监听器
     */
    public <T> void uploadFile(String url, String path, File file, Class<T> clz, RequestListener<T> requestListener) {
        RequestMap requestMap = new RequestMap();
        requestMap.put("path", path);
        requestMap.put("file", file);
        sendRequest(Request.Method.POST, url, requestMap, getHeaders(), new RequestListenerHolder<T>(requestListener, clz), false);
    }

    private static class RequestManagerHolder {
        /**
         * Created when RequestManagerHolder is first loaded, which happens on the first
         * getInstance call; class initialization makes that creation happen once.
         */
        private static RequestManager instance = new RequestManager();
    }

}
