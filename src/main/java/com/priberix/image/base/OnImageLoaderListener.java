package com.priberix.image.base;

/**
 * 图片加载到 View 的结果回调
 */
public interface OnImageLoaderListener {
    /**
     * Reports the load into the options' container view.
     */
    void onSuccess();

    void onError();
}
