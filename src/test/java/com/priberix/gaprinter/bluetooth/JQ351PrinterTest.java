/*
 * Tests JQ351Printer over a shadowed Bluetooth stack. setUp pairs one enabled device named
 * JLP351-A1, and the ReceiptPrinterDevice shadow serves each RFCOMM socket the printer opens with
 * a background thread that plays the printer's side. Tests set the printer name and the status
 * byte, call print, then check the ResultInfo state and the bytes the thread kept. The running
 * flag, status and printed buffer are statics shared between the test thread and that thread.
 */
package com.priberix.gaprinter.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.priberix.dmallos.util.printer.eventmodel.ResultInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = JQ351PrinterTest.ReceiptPrinterDevice.class)
public class JQ351PrinterTest {

    /**
     * The paired JQ receipt printer: on its serial socket it answers the status request
     * (0x10 0x04 0x02) with the status byte set by the test and keeps everything else it gets.
     */
    @Implements(BluetoothDevice.class)
    public static class ReceiptPrinterDevice extends ShadowBluetoothDevice {
        /**
         * Byte sent back for each status request; volatile because the printer thread reads it.
         */
        static volatile int status;
        /**
         * Every byte the app sent apart from status requests; both threads lock on it before
         * touching it.
         */
        static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        /**
         * Keeps the printer threads looping; tearDown clears it so threads from earlier sockets
         * end.
         */
        static volatile boolean running;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            // Named from the printer's side: the socket's output sink carries what the app writes,
            // and its input feeder carries what the app reads.
            InputStream fromApp = shadow.getOutputStreamSink();
            OutputStream toApp = shadow.getInputStreamFeeder();
            Thread printer = new Thread(() -> {
                byte[] buffer = new byte[1024];
                while (running) {
                    try {
                        // Polls available() with a 2 ms sleep instead of blocking in read, so the
                        // loop notices when running turns false.
                        int available = fromApp.available();
                        if (available == 0) {
                            Thread.sleep(2);
                            continue;
                        }
                        int read = fromApp.read(buffer, 0, Math.min(available, buffer.length));
                        // Only a read of exactly these three bytes counts as a status request; if
                        // one arrived in the same read as other bytes, all of them would be kept
                        // as printed data.
                        if (read == 3 && buffer[0] == 0x10 && buffer[1] == 0x04 && buffer[2] == 0x02) {
                            toApp.write(status);
                            toApp.flush();
                        } else {
                            synchronized (printed) {
                                printed.write(buffer, 0, read);
                            }
                        }
                    } catch (IOException | InterruptedException e) {
                        // the app side thread changed; keep serving
                    }
                }
            }, "jq-printer");
            // Daemon, so a thread still polling cannot keep the JVM alive.
            printer.setDaemon(true);
            printer.start();
            return socket;
        }
    }

    private static final byte[] RECEIPT = "Order 1024\n2 x Milk  12.00\n".getBytes();

    @Before
    public void setUp() {
        ReceiptPrinterDevice.running = true;
        ReceiptPrinterDevice.status = 0;
        synchronized (ReceiptPrinterDevice.printed) {
            ReceiptPrinterDevice.printed.reset();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(device).setName("JLP351-A1");
        // Listing the device as bonded is what lets the printer find it by name.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @After
    public void tearDown() {
        ReceiptPrinterDevice.running = false;
    }

    @Test
    public void printsToThePairedPrinter() throws Exception {
        JQ351Printer.INSTANCE.setPrinterName("JLP351-A1");
        // State 0 is a successful print.
        assertEquals(0, JQ351Printer.INSTANCE.print(RECEIPT).getState());
        // Bytes arrive on the printer thread, so this waits up to 100 × 20 ms = 2 s for the whole
        // receipt.
        for (int i = 0; i < 100 && ReceiptPrinterDevice.printed.size() < RECEIPT.length; i++) {
            Thread.sleep(20);
        }
        synchronized (ReceiptPrinterDevice.printed) {
            assertArrayEquals(RECEIPT, ReceiptPrinterDevice.printed.toByteArray());
        }
    }

    @Test
    public void refusesWhenOutOfPaperOrNotPaired() throws Exception {
        // A 0x20 status reply gives state 5, the out-of-paper case.
        ReceiptPrinterDevice.status = 0x20;
        JQ351Printer.INSTANCE.setPrinterName("JLP351-A1");
        ResultInfo noPaper = JQ351Printer.INSTANCE.print(RECEIPT);
        assertEquals(5, noPaper.getState());

        // A name with no bonded device gives state 2. The 100 ms wait lets late bytes show up, and
        // nothing may have been printed, not even by the refused out-of-paper call.
        JQ351Printer.INSTANCE.setPrinterName("JLP351-B2");
        assertEquals(2, JQ351Printer.INSTANCE.print(RECEIPT).getState());
        Thread.sleep(100);
        synchronized (ReceiptPrinterDevice.printed) {
            assertEquals(0, ReceiptPrinterDevice.printed.size());
        }
    }
}
