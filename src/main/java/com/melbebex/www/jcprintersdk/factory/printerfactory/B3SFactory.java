/*
 * Supplies the B3S objects for the three AbstractFactory accessors: a setter and a getter from the
 * b3s package, and that package's print task.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b3s.B3SPrintTask;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b3s.B3sPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取B3的 所有操作实例接口的工厂类
 */
public class B3SFactory extends AbstractFactory {

    /**
     * Each call constructs a new B3sPrinterInfoSetter, so no state is shared between the setters
     * it returns.
     */
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B3sPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B3sPrinterInfoGetter();
    }

    /**
     * The task is taken from B3SPrintTask.getInstance() rather than built with new like the setter
     * and getter.
     */
    @Override
    public PrintTask getPrintTask() {
        return B3SPrintTask.getInstance();
    }

}
