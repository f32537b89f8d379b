/*
 * Status reader for the B21 C3B model that keeps all B21 behavior except network state, which
 * returns -2 without any stream exchange.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c3b;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;

import java.io.InputStream;
import java.io.OutputStream;

public class B21C3BPrinterInfoGetter extends B21PrinterInfoGetter{

    @Override
    public int getPrinterNetworkState(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }
}
