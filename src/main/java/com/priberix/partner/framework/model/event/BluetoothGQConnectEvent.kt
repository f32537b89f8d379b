/*
 * Event with a fixed default code, extending BaseEvent.
 */
package com.priberix.partner.framework.model.event

data class BluetoothGQConnectEvent(
        var code: String = "BLUETOOTH_GQ_CONNECT_EVENT"
) : BaseEvent()
