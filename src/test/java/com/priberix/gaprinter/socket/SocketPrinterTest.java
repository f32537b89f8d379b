/*
 * Drives SocketPrinter.doLocalPrint against loopback sockets and checks three outcomes reported
 * through PrintStateListener. These are bytes reaching a listening server, a refused connection,
 * and a malformed command string. Commands are comma-separated decimal byte values. Each outcome
 * is awaited on the latch in Result, so the callbacks may come from another thread than the
 * test's. Result keeps the last reported state as "ok" or the failure message.
 */
package com.priberix.gaprinter.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketPrinterTest {

    @Test
    public void sendsCommandBytesToTheNetworkPrinter() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
        // print connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Result result = new Result();
            // The empty field between the two commas adds no byte, and 200 becomes the signed byte
            // -56, as the expected array shows.
            SocketPrinter.INSTANCE.doLocalPrint("127.0.0.1", server.getLocalPort(), "27,64,,200,10", result);
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // Reads until end of stream, so this only finishes once the printer side closes its
            // connection.
            try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                int b;
                while ((b = in.read()) != -1) {
                    received.write(b);
                }
            }
            assertTrue(result.done.await(10, TimeUnit.SECONDS));
            assertEquals("ok", result.state);
            // Four bytes in the same order as the command string, with the empty field dropped.
            assertArrayEquals(new byte[]{27, 64, (byte) 200, 10}, received.toByteArray());
        }
    }

    @Test
    public void reportsFailureWhenNothingListens() throws Exception {
        int port;
        // The server is closed straight away, so the port is free but refuses connections.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        Result result = new Result();
        SocketPrinter.INSTANCE.doLocalPrint("127.0.0.1", port, "27,64", result);
        // The longer wait leaves room for the connection attempt to fail before the listener is
        // called.
        assertTrue(result.done.await(20, TimeUnit.SECONDS));
        assertEquals("打印机连接失败!", result.state);
    }

    @Test
    public void reportsAMalformedCommandInsteadOfCrashing() throws Exception {
        Result result = new Result();
        // The space after the comma makes "27, 64" malformed. Only the message prefix is checked,
        // because the message may carry more detail.
        SocketPrinter.INSTANCE.doLocalPrint("127.0.0.1", 9100, "27, 64", result);
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertTrue(result.state, result.state.startsWith("打印指令格式错误!"));
    }

    /**
     * A CountDownLatch of 1 opens on the first callback, whichever of the two it is.
     */
    private static class Result implements SocketPrinter.PrintStateListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written by the callback and read by the test thread once the latch has opened.
         */
        volatile String state;

        @Override
        public void printSucc() {
            state = "ok";
            done.countDown();
        }

        @Override
        public void printFail(String msg) {
            state = msg;
            done.countDown();
        }
    }
}
