/*
 * Registers PDAScanHelper's receiver with onResume and fires one broadcast in each scanner format.
 * It checks that each valid barcode reaches the listener in order, trimmed or cut to length, and
 * that onPause stops delivery. Broadcasts are delivered on the main looper, so the looper is idled
 * after each batch is sent.
 */
package com.priberix.partner.framework.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDAScanHelperTest {

    @Test
    public void vendorScanBroadcastsReachTheListenerWhileResumed() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> scans = new ArrayList<>();
        PDAScanHelper helper = new PDAScanHelper();
        helper.setOnScanListener(scans::add);
        helper.onResume(app);

        // Surrounding spaces are trimmed, so the listener gets 6901234567892.
        app.sendBroadcast(new Intent("com.honeywell.broadcast").putExtra("data", " 6901234567892 "));
        // In this format the scan state must be "ok", and the barcode is read from the second
        // extra, giving NL-2. The failed scan that follows is dropped, even though it carries a
        // barcode.
        app.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_STATE", "ok").putExtra("SCAN_BARCODE2", "NL-2"));
        app.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_STATE", "fail").putExtra("SCAN_BARCODE1", "ignored"));
        // The barcode arrives as bytes with a length extra, and only the first 6 bytes count, so
        // ABC123### becomes ABC123.
        app.sendBroadcast(new Intent("scan.rcv.message")
                .putExtra("barocode", "ABC123###".getBytes()).putExtra("length", 6));
        app.sendBroadcast(new Intent(PDAScanHelper.ACTION_UROVO_BROADCAST).putExtra("barcode_string", "UROVO-7"));
        shadowOf(Looper.getMainLooper()).idle();

        // After onPause the receiver is no longer registered, so the later broadcast adds nothing
        // to the four expected scans.
        helper.onPause(app);
        app.sendBroadcast(new Intent("com.honeywell.broadcast").putExtra("data", "after pause"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("6901234567892", "NL-2", "ABC123", "UROVO-7"), scans);
    }
}
