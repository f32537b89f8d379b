/*
 * Event carrying an ArrayList of RNBtCommonDevice objects, extending BaseEvent.
 */
package com.priberix.partner.framework.model.event

import com.priberix.partner.framework.rn.bluetooth.RNBtCommonDevice
import java.util.ArrayList

data class BluetoothGQDevicesEvent(
    var arrayList: ArrayList<RNBtCommonDevice>
) : BaseEvent()
