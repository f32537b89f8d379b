/*
 * Status reader for the B21 L2B model: network state returns the int -2 and the Bluetooth address
 * returns the string "-2", both without touching the streams, and all else is inherited.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;

public class B21L2BPrinterInfoGetter extends B21PrinterInfoGetter {

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    @Override
    public String getPrinterBluetoothAddress(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return "-2";
    }
}
