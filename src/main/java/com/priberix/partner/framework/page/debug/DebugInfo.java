/*
 * Holds one editable debug row, a name or path plus an IP and a port, all kept as plain strings
 * and printed field by field by toString.
 */
package com.priberix.partner.framework.page.debug;

class DebugInfo {
    String namePath;
    String debugIp;
    String debugPort;

    public DebugInfo(String namePath, String debugIp, String debugPort) {
        this.namePath = namePath;
        this.debugIp = debugIp;
        this.debugPort = debugPort;
    }

    @Override
    public String toString() {
        return "DebugInfo{" +
                "namePath='" + namePath + '\'' +
                ", debugIp='" + debugIp + '\'' +
                ", debugPort='" + debugPort + '\'' +
                '}';
    }
}
