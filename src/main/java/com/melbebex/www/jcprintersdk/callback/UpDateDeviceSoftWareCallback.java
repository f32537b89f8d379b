package com.melbebex.www.jcprintersdk.callback;

/**
 * 升级打印机固件接口回调
 */
public interface UpDateDeviceSoftWareCallback {
    /**
     * 固件升级进度
     *
     * @param progress 进度
     */
    void onUpgradeProgress(String progress);

    /**
     * 升级异常
     *
     * @param status 异常类型
     */
    void onUpdateAbnormal(int status);

    /**
     * 升级完成
     */
    void onUpgradeSuccess();
}
