package com.priberix.ganetwork.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a call again, up to maxRetry more times, while it fails with an I/O error or an
 * unsuccessful status. The last failure (or the last response) is what the caller gets.
 */
public class GARetryIntercepter implements Interceptor {

    private final int maxRetry;

    public GARetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Each failed try counts once: with maxRetry 2 the request is sent at most 3 times, and 0
        // or less sends it once.
        int retryNum = 0;
        while (true) {
            try {
                Response response = chain.proceed(request);
                // A success, or any response once the retries are used up, goes back open; the
                // caller owns and closes it.
                if (response.isSuccessful() || retryNum >= maxRetry) {
                    return response;
                }
                // Closed before the next try so the dropped response gives its connection back.
                response.close();
            } catch (IOException e) {
                if (retryNum >= maxRetry) {
                    throw e;
                }
            }
            retryNum++;
        }
    }
}
