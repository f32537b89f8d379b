/*
 * A mutable holder for one printer found by a LAN search, with its IP, address and name kept as
 * strings. Each getter returns null until its setter has been called.
 */
package com.melbebex.www.jcprintersdk.bean;

/**
 * 局域网搜索到的打印机：IP、MAC 地址与设备名
 */
public class PrinterDevice {
    private String deviceIp;
    private String deviceAddress;
    private String deviceName;

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
