/*
 * Callbacks for switching scan mode, showing a scan tip and confirming entered text.
 */
package com.priberix.outergopos.listener;

public interface ScanSwitchListener {
    void switchScan(int cameraType);

    void switchScanTip(String tip);

    void onInputSure(String str, int cameraType);
}
