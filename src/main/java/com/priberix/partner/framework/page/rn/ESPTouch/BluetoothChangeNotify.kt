/*
 * Sends a Bluetooth permission state to JS through GlobalMessageUtils under the event
 * "DMBluetoothModuleAuthorityNotification". The payload is {content: {data: [message, state]}},
 * with message first and state second.
 */
package com.priberix.partner.framework.page.rn.ESPTouch

import com.priberix.partner.framework.page.rn.GlobalMessageUtils
import com.facebook.react.bridge.Arguments

/**
 * 蓝牙权限状态变化通知
 */
object BluetoothChangeNotify{


    fun sendBluetootState(state: Int, message: String) {
        val sendData = Arguments.createMap()
        val args = Arguments.createMap().apply {
            val data = Arguments.createArray()
            data.pushString(message)
            data.pushInt(state)
            this.putArray("data", data)
        }
        sendData.putMap("content", args)
        GlobalMessageUtils.globalSendMessage(null, sendData, "DMBluetoothModuleAuthorityNotification")
    }

}
