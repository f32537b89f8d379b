/*
 * Event pairing an int code with a connection state string; it does not extend BaseEvent.
 */
package com.priberix.partner.framework.model.event;

public class BluetoothConnectStateEvent {
        public BluetoothConnectStateEvent(int code, String connectState) {
            this.code = code;
            this.connectState = connectState;
        }
        public int code;
        public String connectState;
}
