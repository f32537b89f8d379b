/*
 * Supplies the D61 objects for the three AbstractFactory accessors, drawing the setter, getter and
 * print task from the d61 package.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.d61.D61PrintTask;
import com.melbebex.www.jcprintersdk.printer.d61.D61PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d61.D61PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取D61的 所有操作实例接口的工厂类
 */
public class D61Factory extends AbstractFactory {

    /**
     * Returns a newly constructed setter on every call; callers should not expect the same
     * instance twice.
     */
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new D61PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new D61PrinterInfoGetter();
    }

    /**
     * The print task is fetched through D61PrintTask.getInstance(), not constructed, unlike the
     * getter and setter.
     */
    @Override
    public PrintTask getPrintTask() {
        return D61PrintTask.getInstance();
    }

}
