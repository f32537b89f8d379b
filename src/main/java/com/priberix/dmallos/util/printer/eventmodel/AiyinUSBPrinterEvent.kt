/*
 * Event data carrying a USB printer's connection flag and serial string.
 */
package com.priberix.dmallos.util.printer.eventmodel

data class AiyinUSBPrinterEvent(var isConnected: Boolean, var sn: String)
