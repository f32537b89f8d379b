/*
 * Checks DataCheckWiFi's parsing of WiFi printer replies and the firmware file reader. The tests
 * build reply frames byte by byte. Each frame is 0x57 0x46, a command byte, a length byte, the
 * payload, an XOR check over command, length and payload, and then 0xAA 0xAA. The file read runs
 * on its own thread under a timeout, so a read that never returns fails the test instead of
 * stalling the run.
 */
package com.melbebex.www.jcprintersdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData;
import com.melbebex.www.jcprintersdk.util.FirmwareFileParsingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCheckWiFiTest {

    @Test
    public void parsesWiFiReplies() {
        // density 3: 57 46 41 01 03 check AA AA
        byte[] density = {0x57, 0x46, 0x41, 0x01, 0x03, 0x41 ^ 0x01 ^ 0x03, (byte) 0xAA, (byte) 0xAA};
        // The check byte is 0x41 ^ 0x01 = 0x40, then 0x40 ^ 0x03 = 0x43, and the single payload
        // byte 3 comes back as the result.
        assertEquals(3, DataCheckWiFi.checkPrinterInfo(0, density));
        // a reply cut one byte short of a frame is no answer, not a crash
        byte[] shortReply = {0, 0x57, 0x46, 0x41, 0x01, 0x03, 0x43, (byte) 0xAA};
        // The leading zero shifts the same frame one byte right, so the eight bytes end with a
        // single 0xAA and the parser returns -1.
        assertEquals(-1, DataCheckWiFi.checkPrinterInfo(0, shortReply));
        // Six raw bytes come back as colon-separated two-digit hex, and lower-casing keeps the
        // assertion independent of the letter case.
        assertEquals("0a:1b:2c:3d:4e:5f", DataCheckWiFi.checkPrinterMacAddress(
                new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f}).toLowerCase());
    }

    /** The WiFi printer's firmware upgrade reads its file first: an empty one reads as none, at once. */
    @Test
    public void emptyFirmwareFileReadsAsNone() throws Exception {
        File empty = File.createTempFile("firmware", ".bin");
        empty.deleteOnExit();
        // The read runs on a daemon thread: if it hangs, get throws after five seconds and the
        // thread cannot keep the JVM alive.
        FutureTask<byte[]> read = new FutureTask<>(() -> FirmwareFileParsingUtil.FileParsing(empty.getPath()));
        Thread reader = new Thread(read);
        reader.setDaemon(true);
        reader.start();
        assertNull(read.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void readsAPrintingHistoryOfElevenRecords() {
        // one frame of eleven 12-byte records (8-byte id, limit, used), then the count frame
        byte[] records = new byte[11 * 12];
        for (int r = 0; r < 11; r++) {
            // Record r puts r in the low byte of its 8-byte id, 100 in the low byte of its limit
            // and r in the low byte of its used count. Record 10 should therefore read back as
            // limit 100 and used 10.
            records[r * 12 + 7] = (byte) r;
            records[r * 12 + 9] = 100;
            records[r * 12 + 11] = (byte) r;
        }
        // The check starts from command 0x62 XOR length 132 (11 * 12) and then folds in every
        // record byte.
        byte check = (byte) (0x62 ^ records.length);
        for (byte b : records) {
            check ^= b;
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(new byte[]{0x57, 0x46, 0x62, (byte) records.length}, 0, 4);
        reply.write(records, 0, records.length);
        // The records' check and trailer are followed by a second frame, command 0x63, whose one
        // payload byte is the count 11.
        reply.write(new byte[]{check, (byte) 0xAA, (byte) 0xAA,
                0x57, 0x46, 0x63, 0x01, 11, 0x63 ^ 0x01 ^ 11, (byte) 0xAA, (byte) 0xAA}, 0, 11);

        List<PrintingHistoryData> history = DataCheckWiFi.printingHistoryData(reply.toByteArray(), null);
        assertEquals(11, history.size());
        assertEquals(100, history.get(10).getLimitNumber());
        assertEquals(10, history.get(10).getAlreadyUsedNumberl());
    }
}
