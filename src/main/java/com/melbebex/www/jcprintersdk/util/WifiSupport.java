/*
 * Reports whether Wi-Fi is enabled and finds the device's IPv4 address and subnet broadcast
 * address from Java's network interface list. Both address getters call firstIpv4 anew, which
 * takes the first IPv4 address on the first interface that is up and not loopback. The two results
 * describe the same interface only while the interface list stays unchanged between the calls.
 */
package com.melbebex.www.jcprintersdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Wi-Fi 相关：开关状态、本机 IPv4 地址与所在网段的广播地址
 */
public class WifiSupport {

    private WifiSupport() {
    }

    /**
     * @return Wi-Fi 是否打开
     */
    public static boolean isOpenWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null WifiManager counts as Wi-Fi off.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * @return 本机第一个非回环 IPv4 地址，没有时为 null
     */
    public static String getIpAddressString() {
        InterfaceAddress address = firstIpv4();
        return address == null ? null : address.getAddress().getHostAddress();
    }

    /**
     * @return 本机所在网段的广播地址，没有时为 null
     */
    public static String getBroadcast() {
        InterfaceAddress address = firstIpv4();
        // InterfaceAddress.getBroadcast may return null, so it is checked before use and that case
        // also returns null.
        if (address == null || address.getBroadcast() == null) {
            return null;
        }
        return address.getBroadcast().getHostAddress();
    }

    private static InterfaceAddress firstIpv4() {
        try {
            // getNetworkInterfaces returns null when no interfaces are found, and Collections.list
            // then throws a NullPointerException, which the catch below turns into a null result.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    InetAddress inetAddress = interfaceAddress.getAddress();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return interfaceAddress;
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // Any failure is only printed, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
