/*
 * Reads the IPv4 address of the current Wi-Fi connection through WifiManager and formats it as
 * dotted text.
 */
package print;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前 Wi-Fi 连接的本机 IP
 */
final class WifiTool {

    private WifiTool() {
    }

    /**
     * @return 点分十进制的 IP，未连接 Wi-Fi 时为空串
     */
    static String getWifiIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // Zero covers both a missing manager or connection info and no address, so each is
        // reported as not connected.
        if (ip == 0) {
            return "";
        }
        // The address int holds its first byte lowest, so the low byte is printed first:
        // 0x04030201 gives the pieces 1, 2, 3, 4 in that order.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
