/*
 * Stand-in for Realtek's Simple Config library (SCLibrary), which is not served. It reads the
 * phone's Wi-Fi state through WifiManager and keeps the profile it is given; broadcasting the
 * profile to a printer needs the vendor's radio code, so start/stop send nothing and no printer
 * ever reports back as connected.
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;

public class SCLibrary {

    public static int TotalConfigTimeMs;
    public static int OldModeConfigTimeMs;
    public static int ProfileSendRounds;
    public static int ProfileSendTimeIntervalMs;
    public static int PacketSendTimeIntervalMs;
    public static int EachPacketSendCounts;
    public static int isHiddenSSID;

    public Handler TreadMsgHandler;

    private WifiManager wifiManager;
    private String defaultPin = "57289961";
    private String pin = "";
    private String ssid;
    private String bssid;
    private String password;
    private int ip;
    private boolean running;

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private WifiInfo info() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public int WifiGetIpInt() {
        WifiInfo info = info();
        return info == null ? 0 : info.getIpAddress();
    }

    public String getConnectedWifiSSID() {
        WifiInfo info = info();
        return info == null || info.getSSID() == null ? WifiManager.UNKNOWN_SSID : info.getSSID();
    }

    public String getConnectedWifiBSSID() {
        WifiInfo info = info();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    public void rtk_sc_init() {
        running = false;
    }

    public void rtk_sc_reset() {
        pin = "";
        ssid = null;
        bssid = null;
        password = null;
        ip = 0;
    }

    public String rtk_sc_get_default_pin() {
        return defaultPin;
    }

    public void rtk_sc_set_default_pin(String pin) {
        defaultPin = pin;
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_bssid(String bssid) {
        this.bssid = bssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    public void rtk_sc_set_ip(int ip) {
        this.ip = ip;
    }

    public void rtk_sc_build_profile() {
    }

    public void rtk_sc_start() {
        running = ssid != null;
    }

    public void rtk_sc_stop() {
        running = false;
    }

    public void rtk_sc_exit() {
        running = false;
    }

    public void SoftAP_ss_close() {
    }

    /**
     * Printers that took the profile and joined the network; none can here.
     */
    public void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> infos) {
    }
}
