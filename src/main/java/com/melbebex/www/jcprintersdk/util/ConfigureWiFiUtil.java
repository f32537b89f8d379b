/*
 * Provisions a printer onto Wi-Fi through the native SCLibrary. configDevice first creates a
 * library instance and checks that the phone has an IP address and is on the requested SSID. It
 * then builds a profile from the password, BSSID and IP, and broadcasts it in two stages with
 * different send intervals. Every 500 ms it asks the library for stations that reported a
 * connection. Once any appear, VerifyingDistributionNetwork runs a 15-second UDP LAN search for
 * the stored device name. Static fields carry state between these steps, and setting
 * sTimeFlagConfig, as destroyLibScanNet does, stops the polling loops at their next check.
 */
package com.melbebex.www.jcprintersdk.util;

import android.app.Application;
import android.os.Looper;

import com.melbebex.www.jcprintersdk.bean.PrinterDevice;
import com.melbebex.www.jcprintersdk.handler.MsgHandler;
import com.melbebex.www.jcprintersdk.search.SendUdpRunnable;
import com.realtek.simpleconfiglib.SCLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 配网工具类
 */
public class ConfigureWiFiUtil {

    private static final String TAG = "ConfigureWiFiUtil";
    /**
     * Set at the start of each configDevice call and compared, trimmed, against names found by
     * VerifyingDistributionNetwork.
     */
    private static String sDeviceName;
    private static volatile ConfigureWiFiUtil instance;
    /**
     * Replaced by initConfigLibrary on every configDevice call, so configDevice must run before
     * destroyLibScanNet, checkUdpData or getSclib are used.
     */
    private static volatile SCLibrary SCLib;
    // 配网成功
    public static final int CONFIGURATION_SUCCESS = 0;
    // 配网失败
    public static final int CONFIGURATION_FAIL = -1;
    // 配网超时
    public static final int CONFIGURATION_TIMEOUT = 1;
    // 无名字
    public static final int CONFIGURATION_NAME_IS_NULL = 2;
    // 未连接wifi,无法获得ip地址
    public static final int CONNECTED_IP_IS_NULL = 3;
    // 配网的名字和当前连接的名字不一样
    public static final int CONFIGURATION_DIFFERENT_NAME = 4;
    //当前无设备名，请重新连接
    public static final int CONFIGURATION_DEVICE_NAME_NULL = 5;


    public SCLibrary getSclib() {
        return SCLib;
    }

    public static boolean isConfigurationSuccess = false;

    /**
     * With 30000 ms, stage one lasts configTimeout / 3 = 10000 ms and stage two the remaining
     * 20000 ms.
     */
    private static int configTimeout = 30000;  //配网超时时间 单位ms
    private static final String NONE = "<unknown ssid>";

    // 判断超时
    public static boolean sTimeFlagConfig = false;

    static {
        // Loads the native library when the class is initialised, before any SCLibrary method can
        // be called.
        System.loadLibrary("simpleconfiglib");
    }

    private ConfigureWiFiUtil() {
    }

    public static ConfigureWiFiUtil getInstance() {
        if (instance == null) {
            synchronized (ConfigureWiFiUtil.class) {
                if (instance == null) {
                    instance = new ConfigureWiFiUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁链接流程
     */
    public void destroyLibScanNet() {
        // Raised first so a configDevice loop on another thread stops at its next check instead of
        // polling a stopped library.
        sTimeFlagConfig = true;
        SCLib.rtk_sc_stop(); // 停止发包
        SCLib.rtk_sc_exit();  // 停止配网线程
        SCLib.SoftAP_ss_close();
        SCCtlOps.ConnectedSSID = null;  // ssid
        SCCtlOps.ConnectedBSSID = null; // bssid
        SCCtlOps.ConnectedPasswd = null; // 密码
    }

    /**
     * 检查设备局域网连接成功信息
     *
     * @param parsedInfos 接收已连接设备信息的列表
     * @return 是否获取到设备信息
     */
    public boolean checkUdpData(List<HashMap<String, Object>> parsedInfos) {
        // The library fills the caller's list; the result is true whenever the list is non-empty
        // afterwards, including entries left from earlier polls with the same list.
        ConfigureWiFiUtil.getInstance().getSclib().rtk_sc_get_connected_sta_info(parsedInfos);
        if (parsedInfos.size() > 0) {
            return true;
        } else
            return false;
    }


    /**
     * 启动广播配网
     *
     * @param password   wifi密码
     * @param ssid       wifi名
     * @param deviceName 设备名
     * @return 配网结果码
     */
    public int configDevice(Application application, String password, String ssid, String deviceName) {
        sDeviceName = deviceName;

        //初始化连接WiFi
        initConfigLibrary(application);

        // An IP of 0 means no Wi-Fi connection, so the library is exited and CONNECTED_IP_IS_NULL
        // (3) returned.
        int IPInt = SCLib.WifiGetIpInt();

        //获取 IP 地址失败
        if (IPInt == 0) {
            SCLib.rtk_sc_exit();
            return CONNECTED_IP_IS_NULL;
        }

        //连接wifi 为空
        String nameSSID = SCLib.getConnectedWifiSSID().replace("\"", "").trim();
        // The SSID is stripped of quotes and spaces first; the NONE placeholder means the phone
        // reports no SSID.
        if (nameSSID.equals(NONE)) {
            SCLib.rtk_sc_exit();
            return CONFIGURATION_NAME_IS_NULL;
        }

        //与设备名不符合
        if (!nameSSID.equals(ssid.trim())) {
            // The phone must be on the same network it is provisioning, compared after trimming
            // the requested ssid.
            SCLib.rtk_sc_exit();
            return CONFIGURATION_DIFFERENT_NAME;
        }

        List<HashMap<String, Object>> parsedInfos = new ArrayList<>();
        boolean isDataAvalible = false;

        // Start time shared by both stages; stage two also ends once total elapsed time reaches
        // configTimeout.
        long currentClock = System.currentTimeMillis();  //当前时间戳

        //初始化配置信息
        initConfigData(password, IPInt, nameSSID);

        //总超时与旧模式超时设置一致
        SCLibrary.TotalConfigTimeMs = configTimeout;
        SCLibrary.OldModeConfigTimeMs = configTimeout;

        //阶段一超时时间，使用其三分之一的超时配置值
        int stageTime = configTimeout / 3;

        //设置第一阶段广播参数
        SCLibrary.ProfileSendRounds = 1;
        // Stage one sends fast, with 50 ms between profiles and 5 ms between packets; stage two
        // slows to 200 ms and 10 ms.
        SCLibrary.ProfileSendTimeIntervalMs = 50;
        SCLibrary.PacketSendTimeIntervalMs = 5;
        SCLibrary.EachPacketSendCounts = 1;

        //是否使用隐藏ssid的wifi
        SCLibrary.isHiddenSSID = 0;

        SCCtlOps.exceptionAction();

        // Cleared so a flag left by an earlier destroyLibScanNet does not end this run at once.
        sTimeFlagConfig = false;
        isConfigurationSuccess = false;

        //开始广播
        SCLib.rtk_sc_start();

        //阶段计时
        int procSimpleConfigTimeMillis = 0;

        while (true) {

            try {
                Thread.sleep(500);
                //阶段一广播
                isDataAvalible = checkUdpData(parsedInfos);
                // Verification only starts while no UDP search is pending; VerifyingDistributionNetwork
                // clears sendUdpRunnable when it finishes.
                if (isDataAvalible && sendUdpRunnable == null) {
                    //局域网验证连接成功
                    if (VerifyingDistributionNetwork()) {
                        //配网成功
                        return CONFIGURATION_SUCCESS;
                    }
                }
                // Measured from the start, so with 30000 ms stage one breaks after roughly 10000
                // ms.
                procSimpleConfigTimeMillis = (int) (System.currentTimeMillis() - currentClock);

                if (sTimeFlagConfig) {
                    break;
                }

                if (procSimpleConfigTimeMillis >= stageTime) {
                    //阶段一超时
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends stage one only; stage two still runs unless sTimeFlagConfig is
                // set.
                break;
            }
        }

        //判断是否需要跳入阶段二广播
        if (!sTimeFlagConfig) {
            // Reused as the stage-two pass counter.
            procSimpleConfigTimeMillis = 0;
            // 调整发送间隔	50->200 / 5->10 / 1->1
            SCLibrary.ProfileSendTimeIntervalMs = 200;
            SCLibrary.PacketSendTimeIntervalMs = 10;
            SCLibrary.EachPacketSendCounts = 1;

            //释放线程时间
            int time = 500;
            //剩余超时时间内按500ms轮询的总次数 - 已循环次数
            while ((((configTimeout - stageTime + time) / time) - (++procSimpleConfigTimeMillis)) >= 0) {
                // The loop allows (30000 - 10000 + 500) / 500 = 41 passes, since the counter is
                // incremented before the comparison. The elapsed-time check usually ends it first,
                // after about 40 passes.
                try {
                    Thread.sleep(time);
                    //阶段二广播

                    isDataAvalible = checkUdpData(parsedInfos);
                    // Verification can block for up to 15 s here, so elapsed time may pass
                    // configTimeout before the next check.
                    if (isDataAvalible && sendUdpRunnable == null) {
                        //局域网验证连接成功
                        if (VerifyingDistributionNetwork()) {
                            //配网成功
                            return CONFIGURATION_SUCCESS;
                        }
                    }

                    if (sTimeFlagConfig) {
                        break;
                    }

                    if (System.currentTimeMillis() - currentClock >= configTimeout) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            sTimeFlagConfig = true;
            destroyLibScanNet();
        }

        long endClock = System.currentTimeMillis();

        // Reached whenever neither stage verified the device, including a stop through
        // sTimeFlagConfig; the result is then always CONFIGURATION_TIMEOUT.
        destroyLibScanNet();

        return CONFIGURATION_TIMEOUT;
    }


    //初始化配置信息
    private void initConfigData(String password, int IPInt, String nameSSID) {

        // Cleared before the library reset, then set again below from the new values.
        SCCtlOps.ConnectedSSID = null; //重置设备信息
        SCCtlOps.ConnectedPasswd = null;  //重置

        SCLib.rtk_sc_reset(); //重置SCLIB
        SCLib.rtk_sc_set_default_pin(SCLib.rtk_sc_get_default_pin()); //设置默认pin

        SCLib.rtk_sc_set_pin(""); //设置pin
        SCLib.rtk_sc_set_ssid(nameSSID); //设置ssid

        SCCtlOps.ConnectedSSID = nameSSID;

        String bssidTemp;//获取设备BSSID

        // Cleaned the same way as the SSID before being stored and passed to the library.
        bssidTemp = SCLib.getConnectedWifiBSSID();

        bssidTemp = bssidTemp.replace("\"", "");

        bssidTemp = bssidTemp.trim();

        SCCtlOps.ConnectedBSSID = bssidTemp;

        SCLib.rtk_sc_set_bssid(bssidTemp); //设置BSSID
        SCLib.rtk_sc_set_password(password); //设置密码
        SCCtlOps.ConnectedPasswd = password; //记录密码
        SCLib.rtk_sc_set_ip(IPInt); //设置IP

        // Built only after SSID, BSSID, password and IP are set; configDevice's rtk_sc_start
        // broadcasts this profile.
        SCLib.rtk_sc_build_profile(); //构造配置信息
    }

    //初始化配网库，连接wifi
    private void initConfigLibrary(Application application) {
        // A fresh instance per call replaces the static field that every other method reads.
        SCLib = new SCLibrary();

        //得到主线程的loop对象
        SCLib.TreadMsgHandler = new MsgHandler(Looper.getMainLooper());

        // Order: stop any broadcast, init, then WifiInit with the application before configDevice
        // queries IP and SSID.
        SCLib.rtk_sc_stop();
        SCLib.rtk_sc_init();
        SCLib.WifiInit(application);
    }

    /**
     * Non-null while a LAN search runs; configDevice starts verification only when it is null.
     */
    private static SendUdpRunnable sendUdpRunnable;

    /**
     * Prevents a second overlapping verification.
     */
    static boolean isSearch = false;

    /**
     * 配网-验证局域网下对应设备
     *
     * @return 是否在局域网中找到对应设备
     */
    public static boolean VerifyingDistributionNetwork() {
        // A call made while a search is running returns false at once rather than waiting for it.
        if (isSearch) {
            return false;
        }

        ArrayList<PrinterDevice> printerDevices = new ArrayList<>();

        sendUdpRunnable = new SendUdpRunnable(15000, printerDevices);

        // The runnable fills printerDevices on the pool thread while this thread polls the same
        // list once per second, 15 times, matching the 15000 value given to the runnable.
        ThreadUtil.getSingleThreadPool().execute(sendUdpRunnable);
        isSearch = true;
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int deviceSize = printerDevices.size();
            for (int j = 0; j < deviceSize; j++) {
                // The first device whose trimmed name equals sDeviceName counts as success.
                if (printerDevices.get(j).getDeviceName().trim().equals(sDeviceName.trim())) {
                    // On success sendUdpRunnable is stopped and set to null, as on the failure path.
                    if (sendUdpRunnable != null) {
                        sendUdpRunnable.setStop();
                        sendUdpRunnable = null;
                    }
                    isConfigurationSuccess = true;
                    isSearch = false;
                    return true;
                }
            }
        }

        // After 15 polls without a match the search is stopped and cleared, so later polls can
        // start a new one.
        isSearch = false;
        sendUdpRunnable.setStop();
        sendUdpRunnable = null;

        return false;
    }

}
