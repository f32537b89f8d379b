/*
 * Settings writer for the B21 L2B model that inherits all B21 behavior but answers Bluetooth
 * network setup with -2, sending nothing over the streams.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

public class B21L2BPrinterInfoSetter extends B21PrinterInfoSetter {

    @Override
    public int setBluetoothDistributionNetwork(String macAddress, String networkName, String password, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }
}
