/*
 * Sends one UDP broadcast query to port 3289 on the WiFi subnet, then loops receiving replies and
 * passes the trimmed first line of each non-empty reply to the listener, on this thread. Without a
 * WiFi address nothing is sent. The loop only ends when an exception breaks it, and that exception
 * is logged and swallowed.
 */
package print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

final class UdpPrinterScanThread extends Thread {
    final UDPConnection.setOnLister listener;
    final Context context;

    UdpPrinterScanThread(Context context,UDPConnection.setOnLister lister){
        super();
        this.context = context;
        this.listener = lister;
    }

    @Override
    public void run() {
        super.run();
        try {
            DatagramSocket dgSocket = new DatagramSocket();
            String currWifiIP = WifiTool.getWifiIP(context);
            if (TextUtils.isEmpty(currWifiIP)) {
                return;
            }
            // Keeps the address up to and including its last dot, so a.b.c.d becomes a.b.c. and
            // the broadcast target is a.b.c.255.
            String wifiIP = currWifiIP.substring(0, currWifiIP.lastIndexOf(".") + 1);
            String broadcastIP = wifiIP + "255"; //广播地址
            InetAddress ia = InetAddress.getByName(broadcastIP);
            String msg = "getval \"printer_message\"";

            byte buf[] = msg.getBytes();
            DatagramPacket dp = new DatagramPacket(buf, buf.length, ia, 3289);
            dgSocket.send(dp); //发送udp广播
            //接收UDP广播返回的数据
            while (true) {
                byte[] buf2 = new byte[1024];
                DatagramPacket dp2 = new DatagramPacket(buf2, buf2.length);
                dgSocket.receive(dp2); //接收UDP广播返回数据
                String result = new String(dp2.getData(), dp2.getOffset(), dp2.getLength());
                if (TextUtils.isEmpty(result)) {
                    continue;
                }
                Log.d("TAG","result:"+result);
                String[] split = result.split("\n");
                if(split.length>0){
                    listener.getData(split[0].trim());
                }
            }
        } catch (Exception exception) {
            Log.d("TAG","Exception: "+exception.getMessage());

        }
    }
}
