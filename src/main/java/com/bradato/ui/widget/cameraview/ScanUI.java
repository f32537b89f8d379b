/*
 * Contract for pausing and resuming a scan view as it is swapped.
 */
package com.bradato.ui.widget.cameraview;

public interface ScanUI {
    void switchIn();
    void switchOut();
}
