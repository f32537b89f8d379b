package com.priberix.trackingreport.network;

import java.util.Map;

/**
 * 加载监听器
 */
public interface LoadListener {

    /**
     * 返回是否继续执行网络请求
     */
    boolean onStart(boolean networkAvailable);

    /**
     * 成功
     */
    void onSuccess(byte[] datas, Map<String, String> headers);

    /**
     * 失败
     */
    void onError(String errorMsg);
}
