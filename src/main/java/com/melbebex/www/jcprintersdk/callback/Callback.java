package com.melbebex.www.jcprintersdk.callback;

/**
 * 打印机对外提供的接口回调
 */
public interface Callback {
    /**
     * 打印机连接成功回调
     *
     * @param macAddress      蓝牙MAC地址
     * @param printerModelNum 打印机型号
     */
    void onConnectSuccess(String macAddress, int printerModelNum);

    /**
     * 打印机连接断开
     */
    void onDisConnect();

    /**
     * 打印机连接心跳断开
     */
    void onHeartDisConnect();

    /**
     * 打印机电量变化
     *
     * @param electricity 电量值
     */
    void onElectricityChange(int electricity);

    /**
     * 打印机盖子开关状态
     */
    void onCoverStatus(int status);

    /**
     * 打印机纸张状态
     */
    void onPaperStatus(int status);
}
