/*
 * Pairs a module id with its version string. TowerPostRequestParams sends a list of these, and
 * toString quotes both fields for logging.
 */
package com.priberix.gawatchtower.model;

/**
 * 每个模块的信息
 *
 */

public class Module {
    /**
     * 模块 id
     */
    public String module_id;
    /**
     * 模块 version
     */
    public String version;

    public Module(String module_id, String version) {
        this.module_id = module_id;
        this.version = version;
    }

    @Override
    public String toString() {
        return "Module{" +
                "module_id='" + module_id + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
