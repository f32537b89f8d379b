package com.melbebex.www.jcprintersdk.callback;

/**
 * 打印对外提供的接口回调
 */
public interface PrintCallback {

    /**
     * 打印进度
     *
     * @param progress 进度
     */
    void onPrintProgress(int progress);

    /**
     * 接收打印文件页数超时的响应
     */
    void onPageNumberReceivingTimeout();

    /**
     * 打印完成一页的响应
     */
    void onPrintPageCompleted();

    /**
     * 异常响应
     *
     * @param status 异常类型
     */
    void onAbnormalResponse(int status);

    /**
     * 色带使用量
     */
    void onRibbonUsed(double percentage);
}
