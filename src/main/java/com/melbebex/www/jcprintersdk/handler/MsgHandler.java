/*
 * Reacts to message codes delivered on the supplied looper during WiFi configuration, forwarding
 * the work to ConfigureWiFiUtil and SCCtlOps. Codes -2 and -1 read connected station info, verify
 * the network if any entry came back, and then release scan resources. Code 1 passes a discovery
 * reply to SCCtlOps. Codes 0 and 6 stop configuration once verification succeeds, and other codes
 * are ignored.
 */
package com.melbebex.www.jcprintersdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melbebex.www.jcprintersdk.util.ConfigureWiFiUtil;
import com.melbebex.www.jcprintersdk.util.SCCtlOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgHandler extends Handler {

    private static final String TAG = "MsgHandler";
    public MsgHandler(Looper looper) {
        super(looper);
    }
    /**
     * Reused across messages and cleared before each fill, so entries from an earlier message
     * never count toward the size check.
     */
    private List<HashMap<String, Object>> infoList = new ArrayList<>();
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case -2:
            case -1:
                /**
                 * 获取已连接设备，判断是否配网成功，然后释放扫描资源
                 */
                infoList.clear();
                ConfigureWiFiUtil.getInstance().getSclib().rtk_sc_get_connected_sta_info(infoList);
                if (infoList.size()>0){
                    ConfigureWiFiUtil.VerifyingDistributionNetwork();
                }
                ConfigureWiFiUtil.getInstance().destroyLibScanNet();
                break;
            case 1:
                // The payload must be a byte array; any other object fails this cast with
                // ClassCastException.
                final byte[] info = (byte[]) msg.obj;
                SCCtlOps.handle_discover_ack(info);
                if (SCCtlOps.DiscoveredNew) {
                    ConfigureWiFiUtil.VerifyingDistributionNetwork();
                }

                break;
            case 0:
            case 6:
                 closeConfiguration();
                break;
        }
    }



    private void closeConfiguration() {

        // Teardown happens only when verification returns true; otherwise the stop call is skipped
        // and both flags keep their values.
        boolean isWiFi = ConfigureWiFiUtil.VerifyingDistributionNetwork();
        if (isWiFi) {
            ConfigureWiFiUtil.getInstance().getSclib().rtk_sc_stop();
            ConfigureWiFiUtil.sTimeFlagConfig = true;
            ConfigureWiFiUtil.isConfigurationSuccess = true;
            ConfigureWiFiUtil.getInstance().destroyLibScanNet();
        }
    }
}
