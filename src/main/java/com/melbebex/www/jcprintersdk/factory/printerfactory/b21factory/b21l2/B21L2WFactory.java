/*
 * Binds the B21L2W setter, getter and print task to the AbstractB21WiFiFactory contract, passing
 * the connection type given at construction to each model's static accessor, so one factory
 * instance hands out objects for that one type.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21WiFiFactory;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w.B21L2WPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w.B21L2WPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w.B21L2WPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B21L2WFactory  extends AbstractB21WiFiFactory {

    /**
     * Set only in the constructor and forwarded unchanged by every accessor.
     */
    private int mConnectType;

    /**
     * The value is not checked here; it reaches the accessors exactly as passed.
     */
    public B21L2WFactory(int connectType) {
        mConnectType = connectType;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return B21L2WPrinterInfoSetter.getB21L2WPrinterInfoSetter(mConnectType);
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return B21L2WPrinterInfoGetter.getB21L2WPrinterInfoGetter(mConnectType);
    }

    @Override
    public PrintTask getPrintTask() {
        return B21L2WPrintTask.getInstance(mConnectType);
    }
}
