/*
 * Supplies the B21C3 WiFi objects. The connection type given to the constructor is stored once and
 * passed to each of the three static accessors. Every setter, getter and task this factory returns
 * is therefore requested for that same type.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c3;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21WiFiFactory;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w.B21C3WPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w.B21C3WPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w.B21C3WPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取B21C3的(WiFi) 所有操作实例接口的工厂类
 */
public class B21C3WFactory extends AbstractB21WiFiFactory {

    /**
     * This field is assigned only in the constructor in this class. No range check is made here,
     * so whatever int the caller passes reaches the accessors unchanged.
     */
    private int mConnectType;

    public B21C3WFactory(int connectType) {
        mConnectType = connectType;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // The setter comes from a static accessor that receives the stored connection type, not
        // from a constructor.
        return B21C3WPrinterInfoSetter.B21C3WPrinterInfoSetter(mConnectType);
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return B21C3WPrinterInfoGetter.getB21C3WPrinterInfoGetter(mConnectType);
    }

    @Override
    public PrintTask getPrintTask() {
        // The print task is requested with the same connection type as the setter and getter.
        return B21C3WPrintTask.getInstance(mConnectType);
    }

}
