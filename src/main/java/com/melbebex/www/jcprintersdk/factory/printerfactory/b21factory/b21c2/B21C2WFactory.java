/*
 * Supplies the B21C2 WiFi objects. The connection type given to the constructor is stored once and
 * passed to each of the three static accessors. Every setter, getter and task this factory returns
 * is therefore requested for that same type.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21WiFiFactory;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c2w.B21C2WPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c2w.B21C2WPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.b21c2w.B21C2WPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取B21C2(WiFi)的 所有操作实例接口的工厂类
 */
public class B21C2WFactory extends AbstractB21WiFiFactory {

    /**
     * This field is assigned only in the constructor in this class. No range check is made here,
     * so whatever int the caller passes reaches the accessors unchanged.
     */
    private int mConnectType;

    public B21C2WFactory(int connectType) {
        mConnectType = connectType;
    }

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // The setter comes from a static accessor that receives the stored connection type, not
        // from a constructor.
        return B21C2WPrinterInfoSetter.B21C2WPrinterInfoSetter(mConnectType);
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return B21C2WPrinterInfoGetter.getB21C2WPrinterInfoGetter(mConnectType);
    }

    @Override
    public PrintTask getPrintTask() {
        // The print task is requested with the same connection type as the setter and getter.
        return B21C2WPrintTask.getInstance(mConnectType);
    }

}
