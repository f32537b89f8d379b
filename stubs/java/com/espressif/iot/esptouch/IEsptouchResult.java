package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * Stand-in for Espressif's ESP-Touch library (not served): one device's answer to a provisioning
 * run. Called by PrintRNModule.espNetTouch.
 */
public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
