/*
 * Runs the sending side of a printer search. It opens a socket, looks up the broadcast address
 * from WifiSupport, and builds a PrinterSearchUdpConfig. A ReceiveUdpRunnable is started on the
 * single-thread pool. Then the broadcast packet is resent every timeout / 10 ms until the
 * accumulated sleep reaches timeout or setStop clears the sending flag. The finally block closes
 * the socket and nulls it, which ends the receiver's loop.
 */
package com.melbebex.www.jcprintersdk.search;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.bean.PrinterDevice;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;
import com.melbebex.www.jcprintersdk.util.WifiSupport;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * @描述 发送UDP广播搜索设备
 */
public class SendUdpRunnable implements Runnable {
    
    private ArrayList<PrinterDevice> deviceSet;
    
    private int timeout;
    
    private DatagramSocket sendDs = null;
    
    private PrinterSearchUdpConfig printerSearchUdpConfig;
    
    private ReceiveUdpRunnable receiveUdpRunnable;
    
    private SendUdpRunnable() {
    }
    
    /**
     * timeout is in milliseconds, because it is passed straight to Thread.sleep.
     */
    public SendUdpRunnable(int timeout, ArrayList<PrinterDevice> deviceSet) {
        this.timeout = timeout;
        this.deviceSet = deviceSet;
    }
    
    @Override
    public void run() {
        try {
            sendDs = new DatagramSocket();
            String broadcast = WifiSupport.getBroadcast();
            // A null or empty broadcast address skips the search entirely, and the device list
            // stays as it was.
            if (broadcast != null && !TextUtils.isEmpty(broadcast)) {
                InetAddress inetAddress = InetAddress.getByName(broadcast);
                printerSearchUdpConfig = new PrinterSearchUdpConfig(sendDs, inetAddress);
                //打印机侦听回传
                if (!printerSearchUdpConfig.getSendDs().isClosed()) {
                    printerSearchUdpConfig.setSendUdping(true);
                    receiveUdpRunnable = new ReceiveUdpRunnable(printerSearchUdpConfig, deviceSet);
                    printerSearchUdpConfig.setReceviceUdp(true);
                    // The receiver must be running before the first send, so that early replies
                    // land in the buffer.
                    ThreadUtil.getSingleThreadPool().execute(receiveUdpRunnable);
                }
                //循环发送广播，直至超时
                int times = 0;
                while (printerSearchUdpConfig.isSendUdping()) {
                    if (printerSearchUdpConfig.getSendDs() != null) {
                        if (!printerSearchUdpConfig.getSendDs().isClosed()) {
                            printerSearchUdpConfig
                                    .getSendDs().send(printerSearchUdpConfig.getSendDp());
                        }
                    }
                    // With a timeout of 3000, each round sleeps 300 ms, and about 10 broadcasts
                    // are sent before times reaches 3000.
                    Thread.sleep(timeout / 10);
                    times += (timeout / 10);
                    if (times >= timeout) {
                        printerSearchUdpConfig.setSendUdping(false);
                        // setStop also clears the receive flag and waits 500 ms before returning.
                        this.setStop();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Closing here unblocks the receiver's receive call, and nulling the socket makes its
            // loop exit.
            if (printerSearchUdpConfig != null &&
                    printerSearchUdpConfig.getSendDs() != null) {
                printerSearchUdpConfig.getSendDs().disconnect();
                printerSearchUdpConfig.getSendDs().close();
                printerSearchUdpConfig.setNullSendDs();
            }
        }
    }
    
    /**
     * 终止搜索
     */
    public void setStop() {
        // The receive flag exists only once the receiver was created, so it is cleared only in
        // that case.
        if (receiveUdpRunnable != null) {
            printerSearchUdpConfig.setReceviceUdp(false);
        }
        if (printerSearchUdpConfig != null) {
            printerSearchUdpConfig.setSendUdping(false);
        }
        try {
            // Pauses 500 ms after clearing the flags, before trying to close the socket.
            Thread.sleep(500);
            // Closes here only if the socket reports itself connected. Otherwise the finally block
            // in run does the closing.
            if (sendDs != null && sendDs.isConnected()) {
                sendDs.disconnect();
                sendDs.close();
                sendDs = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
