/*
 * Starts a new UdpPrinterScanThread on each call and returns at once; the listener receives the
 * first line of each reply on that thread.
 */
package print;

import android.content.Context;

public class UDPConnection {
    public static void getUdpIP(Context context,setOnLister lister){
        UdpPrinterScanThread udpPrinterScanThread = new UdpPrinterScanThread(context,lister);
        udpPrinterScanThread.start();
    }
    public interface setOnLister{
        void getData(String data);
    }

}
