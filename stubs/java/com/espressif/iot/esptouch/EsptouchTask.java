package com.espressif.iot.esptouch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Espressif's ESP-Touch provisioning task (library not served; the real one
 * broadcasts the Wi-Fi credentials to ESP devices and waits for their answers). No device
 * answers here: a run ends as the library's timeout does, with one unsuccessful result.
 */
public class EsptouchTask {
    private final byte[] apSsid;
    private final byte[] apBssid;
    private boolean broadcast = true;
    private volatile boolean cancelled;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
    }

    public void setPackageBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void interrupt() {
        cancelled = true;
    }

    /**
     * Returns at once, sending nothing; the library blocks while broadcasting until devices answer
     * or it times out.
     */
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        results.add(new IEsptouchResult() {
            @Override
            public boolean isSuc() {
                return false;
            }

            @Override
            public String getBssid() {
                return null;
            }

            @Override
            public boolean isCancelled() {
                return cancelled;
            }

            @Override
            public java.net.InetAddress getInetAddress() {
                return null;
            }
        });
        return results;
    }
}
