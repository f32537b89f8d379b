/*
 * Singleton print task for the B21 C3B model with no overrides, so all printing runs through
 * B21PrintTask, and getInstance builds the instance on first use.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c3b;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;

public class B21C3BPrintTask extends B21PrintTask {
    public static B21PrintTask getInstance() {
        if (sB21C3BPrintTask == null) {
            synchronized (B21C3BPrintTask.class) {
                if (sB21C3BPrintTask == null) {
                    sB21C3BPrintTask = new B21C3BPrintTask();
                }
            }
        }
        return sB21C3BPrintTask;
    }

    private static B21C3BPrintTask sB21C3BPrintTask;
}
