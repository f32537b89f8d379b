/*
 * Re-declares AbstractFactory's three accessors as abstract, so any concrete subclass, such as
 * B21C2WFactory or B21C3WFactory, must supply its own print task, getter and setter.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取B21(WiFi)的 所有操作实例接口的抽象工厂类
 */
public abstract class AbstractB21WiFiFactory extends AbstractFactory {

    @Override
    public abstract PrintTask getPrintTask();

    @Override
    public abstract PrinterInfoGetter getPrinterGetter();

    @Override
    public abstract PrinterInfoSetter getPrinterSetter();

}
