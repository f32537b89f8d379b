package com.priberix.bridge;

/**
 * What a bridge message names: the module (class name, empty for any module) and its method.
 */
public class BaseBridgeModel {
    public String className;
    public String method;
    public boolean isAsync;

    public BaseBridgeModel() {
    }

    /**
     * isAsync stays false.
     */
    public BaseBridgeModel(String className, String method) {
        this.className = className;
        this.method = method;
    }
}
