/*
 * Singleton print task for the B21 L2B model with no overrides, so printing runs entirely through
 * B21PrintTask; getInstance locks on B21PrintTask.class during first creation.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;

public class B21L2BPrintTask extends B21PrintTask {

    public static B21PrintTask getInstance(){
        if (sB21L2BPrintTask == null) {
            synchronized (B21PrintTask.class) {
                if (sB21L2BPrintTask == null) {
                    sB21L2BPrintTask = new B21L2BPrintTask();
                }
            }
        }
        return sB21L2BPrintTask;
    }

    private static B21L2BPrintTask sB21L2BPrintTask;
}
