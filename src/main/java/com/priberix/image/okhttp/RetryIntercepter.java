/*
 * Thin subclass that passes maxRetry unchanged to GARetryIntercepter, so this package uses the
 * network module's retry behavior.
 */
package com.priberix.image.okhttp;

import com.priberix.ganetwork.http.interceptor.GARetryIntercepter;

/**
 * 请求失败（IO 异常或响应不成功）时重试，最多再请求 maxRetry 次
 */
public class RetryIntercepter extends GARetryIntercepter {

    public RetryIntercepter(int maxRetry) {
        super(maxRetry);
    }
}
