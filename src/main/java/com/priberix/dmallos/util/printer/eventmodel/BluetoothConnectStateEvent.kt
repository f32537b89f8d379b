/*
 * Immutable event pairing a numeric code with a connection state label.
 */
package com.priberix.dmallos.util.printer.eventmodel

data class BluetoothConnectStateEvent(val code: Int, val connectState: String)
