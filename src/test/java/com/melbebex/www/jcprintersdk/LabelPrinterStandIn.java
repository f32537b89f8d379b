package com.melbebex.www.jcprintersdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A label printer on the other end of Robolectric's Bluetooth socket: it reads the frames the SDK
 * writes (0x55 0x55, command, length, data, check, 0xAA 0xAA), keeps them, and answers just
 * enough for a connect, a setting, a print job and the heartbeat. It reports itself as type 256
 * (B3S) unless told otherwise.
 */
public final class LabelPrinterStandIn {

    /**
     * The paired printer device: its name and bond state, and the socket it opens goes to the
     * stand-in printer.
     */
    @Implements(BluetoothDevice.class)
    public static class PairedPrinterDevice extends ShadowBluetoothDevice {
        /**
         * Static, so every shadowed device reports this name; set it before the SDK reads the
         * name.
         */
        static volatile String name = "B3S-TEST";
        /**
         * While this is null, opened sockets get no serving thread and nothing ever answers on
         * them.
         */
        static volatile LabelPrinterStandIn printer;

        @Implementation
        @Override
        protected String getName() {
            return name;
        }

        @Implementation
        @Override
        protected int getBondState() {
            return BluetoothDevice.BOND_BONDED;
        }

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // The printer is wired to each new socket, so a reconnect after dropLink is served
            // too.
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            if (printer != null) {
                printer.socket = socket;
                printer.attach(Shadow.extract(socket));
            }
            return socket;
        }
    }

    /**
     * Synchronized because the serving thread adds frames while the test reads them; iterating
     * still has to hold the list's lock.
     */
    final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /**
     * Reported high byte first in the type reply, so 256 goes out as 0x01 0x00.
     */
    volatile int printerType = 256;
    /**
     * Heartbeat state (type 512 layout): cover closed (1) and battery level 3.
     */
    volatile int cover = 1;
    volatile int battery = 3;
    /**
     * Volatile so that stop() on the test thread is seen by the serving loop, which checks it once
     * per pass.
     */
    private volatile boolean running;
    volatile BluetoothSocket socket;

    void attach(ShadowBluetoothSocket socket) {
        PipedInputStream fromSdk = socket.getOutputStreamSink();
        PipedOutputStream toSdk = socket.getInputStreamFeeder();
        running = true;
        // A daemon thread, so a printer that is never stopped does not keep the test JVM alive.
        Thread thread = new Thread(() -> serve(fromSdk, toSdk), "label-printer");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        running = false;
    }

    /**
     * The printer goes out of range: the link drops.
     */
    void dropLink() throws IOException {
        // Closes the socket opened last; with no socket opened yet this throws a
        // NullPointerException.
        socket.close();
    }

    List<byte[]> framesWithCommand(int command) {
        List<byte[]> result = new ArrayList<>();
        synchronized (frames) {
            for (byte[] frame : frames) {
                // Byte 2 is the command. The 0xFF mask lets commands above 0x7F, such as 0xC1,
                // match an int.
                if ((frame[2] & 0xFF) == command) {
                    result.add(frame);
                }
            }
        }
        return result;
    }

    private void serve(PipedInputStream fromSdk, PipedOutputStream toSdk) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (running) {
            try {
                // Polling available() instead of blocking in read() lets a stop() take effect
                // within about 2 ms.
                int available = fromSdk.available();
                if (available == 0) {
                    Thread.sleep(2);
                    continue;
                }
                int read = fromSdk.read(buffer, 0, Math.min(available, buffer.length));
                pending.write(buffer, 0, read);
                byte[] data = pending.toByteArray();
                int used = 0;
                // Seven bytes is the smallest frame: two head bytes, command, length, check and
                // two tail bytes, with no data.
                while (data.length - used >= 7) {
                    // Bytes before a 0x55 0x55 head are dropped one at a time until a head lines
                    // up.
                    if (data[used] != 0x55 || data[used + 1] != 0x55) {
                        used++;
                        continue;
                    }
                    // The length is one byte, so data runs 0 to 255 bytes. A length of 2 gives end
                    // = used + 9.
                    int length = data[used + 3] & 0xFF;
                    int end = used + 4 + length + 3;
                    // This frame is not complete yet; it stays pending until more bytes arrive.
                    if (end > data.length) {
                        break;
                    }
                    byte[] frame = new byte[end - used];
                    System.arraycopy(data, used, frame, 0, frame.length);
                    frames.add(frame);
                    byte[] answer = answer(frame);
                    if (answer != null) {
                        toSdk.write(answer);
                        toSdk.flush();
                    }
                    used = end;
                }
                // Only the unparsed tail is kept, either a partial frame or up to 6 stray bytes,
                // to be joined with the next read.
                pending.reset();
                pending.write(data, used, data.length - used);
            } catch (IOException | InterruptedException e) {
                // a reader or writer thread of the SDK ended; keep serving the next one
            }
        }
    }

    private byte[] answer(byte[] frame) {
        int command = frame[2] & 0xFF;
        switch (command) {
            case 0xC1: // connect
                return reply(0xC2, 0x01);
            case 0x40: // parameter query: answer 0x40 + type
                return info(frame[4] & 0xFF);
            case 0x01: // start print
            case 0x03: // start page
            case 0x05: // page number
            case 0x13: // page height
            case 0x15: // print quantity
            case 0x1E: // top margin
            case 0x20: // clear
            case 0x21: // density
            case 0x22: // speed
            case 0x23: // label type
            case 0x27: // auto shutdown
            case 0x28: // reset
            case 0xE3: // end page
            case 0xE5: // end print
                // Each of these is acknowledged with its own command plus 0x10, e.g. 0x01 gets
                // 0x11 and 0xE3 gets 0xF3.
                return reply(command + 0x10, 0x01);
            case 0xDA: // cancel
                return reply(0xEA, 0x01);
            case 0xDC: // heartbeat: advanced parameters
                // Ten data bytes; cover and battery are the last two, and the test can change them
                // between heartbeats.
                return reply(0xDD, 0, 0, 0, 0, 0, 0, 0, 0, cover, battery);
            case 0x83:
            case 0x84:
            case 0x85: // print rows: no answer
                return null;
            default: // not supported
                return reply(0x00, 0x01);
        }
    }

    private byte[] info(int type) {
        switch (type) {
            case 8: // printer type
                return reply(0x48, printerType >> 8, printerType & 0xFF);
            case 9: // software version 2.05
            case 12: // hardware version 2.05
                // The answer command is 0x40 plus the queried type, e.g. 9 gets 0x49.
                return reply(0x40 + type, 0x02, 0x05);
            case 11: // serial number
                return reply(0x4B, 0x12, 0x34, 0x56, 0x78, 0x9A);
            case 10: // battery level
                return reply(0x4A, 0x04);
            default: // density, label type and the other one-byte settings
                return reply(0x40 + type, 0x03);
        }
    }

    /**
     * The check is the XOR of command, length and data, without head or tail. reply(0xC2, 0x01)
     * gives 55 55 C2 01 01 C2 AA AA. At most 255 data values fit the length byte.
     */
    static byte[] reply(int command, int... data) {
        byte[] frame = new byte[data.length + 7];
        frame[0] = 0x55;
        frame[1] = 0x55;
        frame[2] = (byte) command;
        frame[3] = (byte) data.length;
        int check = command ^ data.length;
        for (int i = 0; i < data.length; i++) {
            frame[4 + i] = (byte) data[i];
            check ^= data[i];
        }
        frame[4 + data.length] = (byte) check;
        frame[5 + data.length] = (byte) 0xAA;
        frame[6 + data.length] = (byte) 0xAA;
        return frame;
    }
}
