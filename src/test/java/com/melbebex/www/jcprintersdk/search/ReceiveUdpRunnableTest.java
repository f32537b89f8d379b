/*
 * Runs ReceiveUdpRunnable on a loopback socket and sends it printer search answers from a second
 * socket: one valid answer twice, one with a spoiled check byte, and one more valid answer. The
 * list must end with exactly two devices in arrival order, so the duplicate and the bad check are
 * dropped, and the first device's IP, MAC and name must be parsed from its frame.
 */
package com.melbebex.www.jcprintersdk.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melbebex.www.jcprintersdk.bean.PrinterDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiveUdpRunnableTest {

    @Test
    public void printersAnsweringTheSearchAreListedOnce() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back as the send target.
        DatagramSocket search = new DatagramSocket(0, local);
        PrinterSearchUdpConfig config = new PrinterSearchUdpConfig(search, local);
        // The flag keeps the receive loop running; below it is cleared and the socket closed so
        // the thread can end.
        config.setReceviceUdp(true);
        ArrayList<PrinterDevice> devices = new ArrayList<>();
        Thread receiver = new Thread(new ReceiveUdpRunnable(config, devices));
        receiver.start();

        byte[] first = reply(new int[]{192, 168, 1, 23}, "B21-W1");
        byte[] broken = reply(new int[]{192, 168, 1, 24}, "B21-W2");
        // Flipping the low bit of the check byte, the third from the end before AA AA, makes the
        // XOR check fail.
        broken[broken.length - 3] ^= 1;
        byte[] second = reply(new int[]{192, 168, 1, 25}, "B21-W3");
        try (DatagramSocket printers = new DatagramSocket(0, local)) {
            for (byte[] reply : new byte[][]{first, first, broken, second}) {
                printers.send(new DatagramPacket(reply, reply.length, local, search.getLocalPort()));
            }
            // Polls for up to 100 × 50 ms = 5 s and stops early once both devices are listed.
            for (int i = 0; i < 100 && devices.size() < 2; i++) {
                Thread.sleep(50);
            }
        }
        config.setReceviceUdp(false);
        // Closing the socket makes a blocked receive throw, so the thread can see the cleared flag
        // and join can return.
        search.close();
        receiver.join(5000);

        assertEquals(2, devices.size());
        assertEquals("192.168.1.23", devices.get(0).getDeviceIp());
        // The MAC bytes print as colon-separated hex; upper-casing makes the check independent of
        // the case the runnable writes.
        assertEquals("0A:1B:2C:3D:4E:5F", devices.get(0).getDeviceAddress().toUpperCase());
        assertEquals("B21-W1", devices.get(0).getDeviceName());
        assertEquals("192.168.1.25", devices.get(1).getDeviceIp());
    }

    /** A printer's answer: 57 46 18 len, IP, MAC, name, check (XOR of 18..name), AA AA. */
    private static byte[] reply(int[] ip, String name) {
        byte[] mac = {0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f};
        // The data is 4 IP bytes, 6 MAC bytes and the name, hence 10 plus its length. The frame
        // adds 7 bytes: two marks, command, length, check and two end marks.
        int length = 10 + name.length();
        byte[] frame = new byte[7 + length];
        frame[0] = 0x57;
        frame[1] = 0x46;
        frame[2] = 0x18;
        frame[3] = (byte) length;
        for (int i = 0; i < 4; i++) {
            frame[4 + i] = (byte) ip[i];
        }
        System.arraycopy(mac, 0, frame, 8, 6);
        // The copy uses the character count, so names must be single-byte ASCII, as these are.
        System.arraycopy(name.getBytes(), 0, frame, 14, name.length());
        byte check = 0;
        // The XOR runs from the 0x18 command byte through the last name byte; for a six-letter
        // name the length byte is 16.
        for (int i = 2; i < 4 + length; i++) {
            check ^= frame[i];
        }
        frame[4 + length] = check;
        frame[5 + length] = (byte) 0xAA;
        frame[6 + length] = (byte) 0xAA;
        return frame;
    }
}
