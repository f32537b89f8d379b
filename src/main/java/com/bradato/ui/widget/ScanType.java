package com.bradato.ui.widget;

/**
 * 识别类型：SCAN_MA 为码识别（条码、二维码）
 */
public enum ScanType {
    /**
     * Its name() is the key used to register and select the engine.
     */
    SCAN_MA
}
