/*
 * Event extending BaseEvent that carries one boolean, isOpenScan, from its constructor.
 */
package com.priberix.partner.framework.model.event;

public class ScanRnEvent extends BaseEvent {

    public ScanRnEvent( boolean isOpenScan) {
        this.isOpenScan = isOpenScan;
    }

    public boolean isOpenScan;

}
