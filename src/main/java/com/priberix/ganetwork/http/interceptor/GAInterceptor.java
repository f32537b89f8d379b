package com.priberix.ganetwork.http.interceptor;

import android.util.Log;

import com.priberix.ganetwork.GAHttpClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The clients' common interceptor: when logging is on, logs each call's method, URL, status and
 * time taken, and a failed call's cause.
 */
public class GAInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            // LogAble is read on each call, so logging can be switched on or off at run time.
            if (GAHttpClient.LogAble) {
                Log.d(GAHttpClient.TAG, request.method() + " " + request.url() + " -> " + response.code()
                        + " in " + (System.nanoTime() - start) / 1000000 + " ms");
            }
            return response;
        } catch (IOException e) {
            if (GAHttpClient.LogAble) {
                Log.d(GAHttpClient.TAG, request.method() + " " + request.url() + " failed: " + e);
            }
            // Rethrown unchanged, so callers see the original failure.
            throw e;
        }
    }
}
