/*
 * Process-wide simple-config state held in static fields: the Wi-Fi credentials of the current run
 * and the set of device MACs already seen. handle_discover_ack turns each discovery reply into a
 * MAC key and records whether it was new. exceptionAction empties the set, so a device counts as
 * new again only after that reset.
 */
package com.melbebex.www.jcprintersdk.util;

import java.util.HashSet;
import java.util.Set;

/**
 * 一键配网（Realtek Simple Config）的控制状态：本次配网的 Wi-Fi 信息与已发现的设备
 */
public class SCCtlOps {

    public static String ConnectedSSID;
    public static String ConnectedBSSID;
    public static String ConnectedPasswd;

    /**
     * 最近一次发现应答是否来自一台本次配网中尚未发现过的设备
     */
    public static boolean DiscoveredNew = false;

    private static final Set<String> sDiscovered = new HashSet<>();

    private SCCtlOps() {
    }

    /**
     * 处理设备的发现应答：应答中带设备 MAC（前 6 个字节），新设备记入已发现列表
     */
    public static void handle_discover_ack(byte[] info) {
        if (info == null || info.length < 6) {
            DiscoveredNew = false;
            return;
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Masking with 0xFF keeps a negative byte as two hex digits, e.g. byte -1 prints "ff",
            // not a sign-extended value.
            mac.append(String.format("%02x", info[i] & 0xFF));
        }
        synchronized (sDiscovered) {
            // Set.add returns false for a MAC already present, so a repeated reply leaves
            // DiscoveredNew false.
            DiscoveredNew = sDiscovered.add(mac.toString());
        }
    }

    /**
     * 配网开始前或异常后清空已发现的设备
     */
    public static void exceptionAction() {
        synchronized (sDiscovered) {
            sDiscovered.clear();
        }
        DiscoveredNew = false;
    }
}
