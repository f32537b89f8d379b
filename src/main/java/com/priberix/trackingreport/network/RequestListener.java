package com.priberix.trackingreport.network;

/**
 * 请求监听器
 */
public interface RequestListener<T> {

    /**
     * 载入中
     */
    public void onLoading();

    /**
     * 成功回调
     */
    public void onSuccess(T result);

    /**
     * 失败回调
     */
    public void onError(int errorCode, String errorMsg);
}
