/*
 * Record of one device's uuid and type, serialized to JSON by BtStorage.
 */
package com.priberix.btcom

class BtDeviceStorage {
    var uuid = ""
    var type: Int = 0
}
