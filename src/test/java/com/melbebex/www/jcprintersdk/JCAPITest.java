/*
 * Drives JCAPI end to end against LabelPrinterStandIn, reached through Robolectric's shadowed
 * Bluetooth device. Each test opens the printer by address, lets JCAPI exchange framed commands
 * with it, and then inspects the frames the printer kept. setUp enables the adapter and gives the
 * printer to the device shadow before JCAPI is fetched, and tearDown closes the API before
 * stopping the printer's serving loop. The tests cover a full label print, refusal without a
 * connection, and the heartbeat's battery, cover and disconnect reports.
 */
package com.melbebex.www.jcprintersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, shadows = LabelPrinterStandIn.PairedPrinterDevice.class)
public class JCAPITest {
    private static final String ADDRESS = "11:22:33:44:55:66";

    private final LabelPrinterStandIn printer = new LabelPrinterStandIn();
    private final Events events = new Events();
    private JCAPI api;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Set before opening, because the device shadow wires a socket to the printer only when
        // this field is non-null.
        LabelPrinterStandIn.PairedPrinterDevice.printer = printer;
        api = JCAPI.getInstance(null);
        // JUnit builds a new test object per test, so each test registers a fresh Events whose
        // latches and counters start anew.
        api.setCallBack(events);
    }

    @After
    public void tearDown() {
        // close runs while the serving loop is still up; stop then ends that loop, which otherwise
        // keeps polling.
        api.close();
        printer.stop();
    }

    @Test
    public void printsLabelWithTextBarcodeAndQrCodeOverBluetooth() throws Exception {
        assertEquals(0, api.openPrinterByAddress((Application) RuntimeEnvironment.getApplication(), ADDRESS, 0));
        // The type and battery come from the printer's answers to queries 8 and 10: type bytes
        // 0x01 0x00 make 256, and the battery byte is 4.
        assertEquals(256, api.getPrinterType());
        assertEquals(4, api.getPrinterElectricity());
        assertEquals("12345678", api.getPrinterSn());
        assertEquals(0, api.setPrinterDensity(3));
        // Density 3 must have gone out as command 0x21 with 3 as its first data byte.
        assertTrue(frameWith(0x21, 3));

        // margins left, top, right, bottom: the top 5 mm stay blank
        api.startJob(40, 20, 0, 0, 5, 0, 0);
        api.startPage();
        api.drawText("Apple 5kg", 1, 1, 38, 5, 3, 0, 1.0f, (byte) 1, 0, 0, true, "");
        api.drawBarCode("6901234567892", 20, 1, 7, 24, 10, 0, 0, 2, 0);
        api.drawQrCode("https://example.com/p/1", 27, 7, 12, 0);
        api.endPage();

        // The callback arrives off the test thread, so a latch waits for completion or an abnormal
        // status, and a one-element array carries that status back.
        CountDownLatch done = new CountDownLatch(1);
        int[] abnormal = {0};
        api.commitJob(1, 1, 3, new PrintCallback() {
            @Override
            public void onPrintProgress(int progress) {
            }

            @Override
            public void onPageNumberReceivingTimeout() {
            }

            @Override
            public void onPrintPageCompleted() {
                done.countDown();
            }

            @Override
            public void onAbnormalResponse(int status) {
                abnormal[0] = status;
                done.countDown();
            }

            @Override
            public void onRibbonUsed(double percentage) {
            }
        });
        // 20 s bounds the whole job, so a hang fails here instead of blocking the run.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(0, abnormal[0]);

        // start print, start page, then the page height in dots (20 mm at 8 dots/mm)
        assertFalse(printer.framesWithCommand(0x01).isEmpty());
        assertFalse(printer.framesWithCommand(0x03).isEmpty());
        List<byte[]> heights = printer.framesWithCommand(0x13);
        // Data bytes 4 and 5 carry the height high byte first, so 160 arrives as 0x00 0xA0.
        assertEquals(160, ((heights.get(0)[4] & 0xFF) << 8) | (heights.get(0)[5] & 0xFF));
        // rows with dots in them were sent, none of them inside the top margin (40 dots)
        List<byte[]> dotRows = printer.framesWithCommand(0x85);
        dotRows.addAll(printer.framesWithCommand(0x83));
        assertFalse(dotRows.isEmpty());
        for (byte[] row : dotRows) {
            // Each row frame starts with its row number, big-endian in bytes 4 and 5, and no row
            // may lie above 40.
            assertTrue(((row[4] & 0xFF) << 8 | (row[5] & 0xFF)) >= 40);
        }
        assertFalse(printer.framesWithCommand(0xE3).isEmpty());
    }

    @Test
    public void refusesSettingsAndJobsWithoutAConnectedPrinter() {
        // No openPrinterByAddress has run, so there is no link, the setting fails with -1 and no
        // frame is written.
        assertEquals(-1, api.setPrinterDensity(3));
        int[] abnormal = {0};
        // The status is asserted right after commitJob without waiting, so the refusal must be
        // reported before commitJob returns.
        api.commitJob(1, 1, 3, new PrintCallback() {
            @Override
            public void onPrintProgress(int progress) {
            }

            @Override
            public void onPageNumberReceivingTimeout() {
            }

            @Override
            public void onPrintPageCompleted() {
            }

            @Override
            public void onAbnormalResponse(int status) {
                abnormal[0] = status;
            }

            @Override
            public void onRibbonUsed(double percentage) {
            }
        });
        // 17: no printer driver to take the job
        assertEquals(17, abnormal[0]);
        assertTrue(printer.frames.isEmpty());
    }

    @Test
    public void heartbeatReportsBatteryAndCover() throws Exception {
        // Type 512 selects the heartbeat layout whose cover and battery bytes the printer sends in
        // its 0xDC reply.
        printer.printerType = 512;
        assertEquals(0, api.openPrinterByAddress((Application) RuntimeEnvironment.getApplication(), ADDRESS, 0));
        assertTrue(events.connected.await(5, TimeUnit.SECONDS));
        // status counts down twice, once for battery and once for cover, so it opens only after
        // both are reported.
        assertTrue(events.status.await(10, TimeUnit.SECONDS));
        assertEquals(3, events.battery);
        assertEquals(1, events.cover);
        assertFalse(printer.framesWithCommand(0xDC).isEmpty());

        // the link drops: the heartbeat reports one disconnect and stops
        printer.dropLink();
        assertTrue(events.disconnected.await(6, TimeUnit.SECONDS));
        // Waits a further 2.5 s, so a repeated disconnect report would show in the count.
        Thread.sleep(2500);
        assertEquals(1, events.disconnects);
    }

    /**
     * Records the connection callbacks. The latches let the test wait, and the fields are volatile
     * because they are written off the test thread.
     */
    private static class Events implements Callback {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch status = new CountDownLatch(2);
        final CountDownLatch disconnected = new CountDownLatch(1);
        volatile int disconnects;
        volatile int battery = -1;
        volatile int cover = -1;

        @Override
        public void onConnectSuccess(String macAddress, int printerModelNum) {
            connected.countDown();
        }

        @Override
        public void onDisConnect() {
            // Counted apart from the latch, so a second call can be seen after the latch has
            // already opened.
            disconnects++;
            disconnected.countDown();
        }

        @Override
        public void onHeartDisConnect() {
        }

        @Override
        public void onElectricityChange(int electricity) {
            battery = electricity;
            status.countDown();
        }

        @Override
        public void onCoverStatus(int coverStatus) {
            cover = coverStatus;
            status.countDown();
        }

        @Override
        public void onPaperStatus(int paperStatus) {
        }
    }

    /**
     * Matches on the first data byte only, after the two start marks, the command and the length;
     * later bytes are not checked.
     */
    private boolean frameWith(int command, int value) {
        for (byte[] frame : printer.framesWithCommand(command)) {
            if ((frame[4] & 0xFF) == value) {
                return true;
            }
        }
        return false;
    }
}
