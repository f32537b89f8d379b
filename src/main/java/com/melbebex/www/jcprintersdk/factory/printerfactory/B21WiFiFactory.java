/*
 * Supplies the B21 WiFi objects for the three AbstractFactory accessors. Unlike B21C2WFactory and
 * B21C3WFactory, it takes no connection type, and none of its accessors pass one along.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取B21的【WiFi】 所有操作实例接口的工厂类
 */
public class B21WiFiFactory extends AbstractFactory {

    /**
     * A fresh setter is constructed on each call; the factory keeps no reference to it.
     */
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B21WiFiPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21WiFiPrinterInfoGetter();
    }

    /**
     * The print task comes from B21WiFiPrintTask.getInstance() instead of a constructor, unlike
     * the other two accessors.
     */
    @Override
    public PrintTask getPrintTask() {
        return B21WiFiPrintTask.getInstance();
    }

}
