/*
 * Opens a TCP socket to a network printer and writes command bytes to it in chunks of at most
 * 1024, flushing after each chunk. The close helpers release streams and sockets and report any
 * failure instead of throwing it.
 */
package com.priberix.gaprinter.socket;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Vector;

/**
 * socket连接 打印机
 */

public class GpConnecter {
    /**
     * A null argument raises NullPointerException inside the try, so it is reported the same way.
     */
    protected void closeInstream(InputStream in) {
        try {
            in.close();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
    }

    protected void closeOutstream(OutputStream o) {
        try {
            o.close();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
    }

    protected void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
    }


    public Socket ethernetSocket(String ip, int port) throws Exception {
        Socket socket = new Socket();
        // 根据网络地址 跟端口号 连接网络打印机
        InetAddress serverAddr = Inet4Address.getByName(ip);
        SocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
        // 建立连接
        socket.connect(sockaddr, 15 * 1000);

        return socket;
    }

    /**
     * 分批发送指令
     */
    public OutputStream splitSendCommand(Vector<Byte> bytes, OutputStream outputStream) throws IOException {
        Vector<Byte> sendBytes = new Vector<>();
        for (int i = 0; i < bytes.size(); i++) {

            // Flushing before the add makes each full chunk exactly 1024 bytes; for example, 2500
            // bytes go out as 1024, 1024 and 452.
            if (sendBytes.size() >= 1024) {

                writeDataImmediately(sendBytes, outputStream);
                sendBytes.clear();
            }

            sendBytes.add(bytes.get(i));

        }

        // Sends the remainder; an empty input writes nothing because writeDataImmediately returns
        // early.
        writeDataImmediately(sendBytes, outputStream);
        return outputStream;
    }


    /**
     * 写入数据 立即执行
     */
    public void writeDataImmediately(Vector<Byte> dataToSend, OutputStream outputStream) throws IOException {

        if (dataToSend == null || dataToSend.size() <= 0) {
            return;
        }
        byte[] temp = new byte[dataToSend.size()];
        if (dataToSend.size() > 0) {
            for (int i = 0; i < dataToSend.size(); i++) {
                // Unboxes each Byte into one array so the chunk goes out in a single write
                // followed by a flush.
                temp[i] = dataToSend.get(i).byteValue();
            }
            outputStream.write(temp);
            outputStream.flush();
        }
    }

}
