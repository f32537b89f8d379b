/*
 * Runs B3sPrinterInfoSetter's firmware upgrade against a scripted printer and waits for the
 * success callback. A fake output stream counts array writes and, on each one, schedules replies
 * into a pipe whose reading end the setter reads as printer input. A single-thread scheduler
 * writes the replies in delay order. Packet request 0 therefore arrives as 4 bytes and then 6
 * bytes 200 ms later, so the setter must join one frame across two reads. The callbacks put their
 * outcome into a queue that is polled for up to ten seconds.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class B3sPrinterInfoSetterTest {

    @Test
    public void upgradesWhenAPacketRequestArrivesInTwoPieces() throws Exception {
        ScheduledExecutorService printer = Executors.newSingleThreadScheduledExecutor();
        PipedOutputStream toSdk = new PipedOutputStream();
        PipedInputStream fromPrinter = new PipedInputStream(toSdk);
        byte[] firstRequest = request(0);
        // This is a one-element array because the anonymous stream must change the count, and
        // captured locals are final.
        int[] writes = {0};
        // the printer agrees to the upgrade, asks for packet 0 in two pieces, then for packet 1
        // (past the 200-byte image), and confirms the end packet
        OutputStream toPrinter = new OutputStream() {
            // Single-byte writes are ignored and not counted; only array writes move the script
            // on.
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // With post-increment, the first array write sees 0, the second sees 1, and every
                // later one falls to the default.
                switch (writes[0]++) {
                    case 0:
                        answer(printer, toSdk, 0, DataGenerator.generateUpdateFirmwareInstructionCheck(0));
                        // The 300 and 500 ms delays split request 0 after 55 55 9A 00. The second
                        // piece carries 00 00 00, the check 0x9A and AA AA.
                        answer(printer, toSdk, 300, Arrays.copyOfRange(firstRequest, 0, 4));
                        answer(printer, toSdk, 500, Arrays.copyOfRange(firstRequest, 4, firstRequest.length));
                        break;
                    case 1:
                        answer(printer, toSdk, 100, request(1));
                        break;
                    default:
                        answer(printer, toSdk, 100, Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS);
                }
            }
        };
        LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        new B3sPrinterInfoSetter().setUpdateFirmwareRequest("1.0", "1.0", new byte[200], null, toPrinter, fromPrinter,
                new UpDateDeviceSoftWareCallback() {
                    @Override
                    public void onUpgradeProgress(String progress) {
                    }

                    @Override
                    public void onUpdateAbnormal(int status) {
                        results.add("abnormal " + status);
                    }

                    @Override
                    public void onUpgradeSuccess() {
                        results.add("success");
                    }
                });
        // poll returns null after ten seconds, so a hang fails the equality, and an abnormal
        // status appears in the failure text.
        assertEquals("success", results.poll(10, TimeUnit.SECONDS));
        // Drops any replies still waiting in the scheduler.
        printer.shutdownNow();
    }

    /** The printer's request for a packet: 55 55 9A, index, two spare bytes, XOR check, AA AA. */
    private static byte[] request(int index) {
        // The index goes big-endian into bytes 3 and 4. For index 1 the check is 0x9A ^ 0x00 ^
        // 0x01 ^ 0 ^ 0 = 0x9B.
        byte[] frame = {0x55, 0x55, (byte) 0x9A, (byte) (index >> 8), (byte) index, 0, 0, 0, (byte) 0xAA, (byte) 0xAA};
        frame[7] = (byte) (frame[2] ^ frame[3] ^ frame[4] ^ frame[5] ^ frame[6]);
        return frame;
    }

    private static void answer(ScheduledExecutorService printer, PipedOutputStream toSdk, long delayMs, byte[] bytes) {
        // Scheduling a Callable rather than a Runnable lets the pipe's IOException pass into the
        // future without a catch block.
        printer.schedule(() -> {
            toSdk.write(bytes);
            toSdk.flush();
            return null;
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
