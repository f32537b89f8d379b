/*
 * Declares an internal class in the BLE package with no members.
 */
package com.priberix.btcom.mode.ble

internal class BleCommands {
}
