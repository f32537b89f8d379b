/*
 * Chooses the print task for this model by connection type, returning the b21spp task for 0 and
 * the Wi-Fi task for every other value.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c3w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

public class B21C3WPrintTask {

    /**
     * Shared by all callers and replaced on each call, so it reflects only the most recent choice.
     */
    public static PrintTask sB21C3WPrintTask;
    public static PrintTask getInstance(int connectType){
        if(connectType==0){
            sB21C3WPrintTask=B21PrintTask.getInstance();
        }else{
            sB21C3WPrintTask= B21WiFiPrintTask.getInstance();
        }
        return sB21C3WPrintTask;
    }

}
