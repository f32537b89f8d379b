/*
 * Callbacks a scan view receives when switched into or out of view.
 */
package com.priberix.partner.framework.page.scan.scanview;

public interface ScanUI {
    /**
     * 切换进来时操作
     */
    void switchIn();

    /**
     * 切换出去时操作
     */
    void switchOut();
}
