/*
 * Module-internal singleton Runnable, usable wherever a Runnable is expected.
 */
package com.priberix.dmallos.util.printer.usb

internal object ConnectAiyinUSBPrinterRunnable : Runnable {
    override fun run() {
    }
}
