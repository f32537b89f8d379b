/*
 * Returns a device-query helper for the connection type: 0 gives a b21spp getter, and any other
 * value, including negatives, gives a Wi-Fi getter.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c2w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;

/**
 * 设备相关查询帮助类
 */
public class B21C2WPrinterInfoGetter {

    public static PrinterInfoGetter getB21C2WPrinterInfoGetter(int connectType){
        if(connectType==0){
            // Each call builds a new anonymous subclass instance, and nothing is cached between
            // calls.
            return new B21PrinterInfoGetter(){};
        }else{
            return new B21WiFiPrinterInfoGetter(){};
        }
    };

}
