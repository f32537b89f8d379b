/*
 * Holds the state shared by one UDP search. It stores the socket, a prebuilt broadcast packet
 * aimed at port 3289, a single 50-byte receive packet, and two volatile flags. The sender thread
 * and the receiver thread read and write these flags. Clearing either flag, or nulling the socket,
 * is how each loop is told to stop.
 */
package com.melbebex.www.jcprintersdk.search;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.data.InstructionSetWiFi;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * @描述 UDP打印机连接参数配置实体
 */
public class PrinterSearchUdpConfig {
    
    /**
     * 接收数据线程控制标志
     */
    private volatile boolean receviceUdp;
    
    /**
     * 清空广播连接
     */
    void setNullSendDs() {
        // The receiver's loop checks for this null and exits. The sender's finally block calls
        // this after closing the socket.
        this.sendDs = null;
    }
    
    /**
     * 广播连接
     */
    private DatagramSocket sendDs = null;
    
    DatagramSocket getSendDs() {
        return sendDs;
    }
    
    /**
     * The only other constructor is the two-argument one, so every instance has its packets built.
     */
    private PrinterSearchUdpConfig() {
    }
    
    private InetAddress mInetAddress;
    
    PrinterSearchUdpConfig(DatagramSocket sendDs, InetAddress address) {
        this.sendDs = sendDs;
        this.mInetAddress = address;
        // Starts in the searching state, so the sender loop runs as soon as it reads this flag.
        setSendUdping(true);
        // Datagrams longer than 50 bytes are cut to the buffer size by DatagramPacket.
        byte[] receiveMsg = new byte[50];
        byte[] msg = InstructionSetWiFi
                .insertIpData(Constant.SEARCH_PRINTER_DEVICE,
                        InstructionSetWiFi.getInstance().setIpEnd());
        sendDp = new DatagramPacket(msg, msg.length, address, 3289);
        // This one packet is reused for every receive, so each datagram overwrites the previous
        // data in the same array.
        receiveDp = new DatagramPacket(receiveMsg, 50);
    }
    
    /**
     * 设备搜索
     *
     * @return true：设备搜索
     */
    public boolean isReceviceUdp() {
        return receviceUdp;
    }
    
    /**
     * 设备搜索标志储存
     *
     * @param receviceUdp true：设备搜索
     */
    void setReceviceUdp(boolean receviceUdp) {
        this.receviceUdp = receviceUdp;
    }
    
    /**
     * 是否搜索中
     */
    private volatile boolean sendUdping;
    
    boolean isSendUdping() {
        return sendUdping;
    }
    
    void setSendUdping(boolean sendUdping) {
        this.sendUdping = sendUdping;
    }
    
    private DatagramPacket sendDp;
    
    DatagramPacket getSendDp() {
        return sendDp;
    }
    
    private DatagramPacket receiveDp;
    
    DatagramPacket getReceiveDp() {
        return receiveDp;
    }
    
    InetAddress getInetAddress() {
        return mInetAddress;
    }
    
}
