/*
 * Passes each outgoing request, serialized to JSON with Gson, to L.d, then proceeds with the same
 * request unmodified.
 */
package com.priberix.common.net;

import com.priberix.outergopos.util.L;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LogInterceptor implements Interceptor {

    private Gson gson = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        L.d("网络请求拦截器请求：" + gson.toJson(request));
        return chain.proceed(request);
    }
}
