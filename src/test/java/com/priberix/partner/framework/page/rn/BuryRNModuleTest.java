/*
 * Calls the BuryRNModule methods a bundle uses and reads the results back from the ApmHistory
 * table that the tracking kit writes through LitePal. Setup empties the table and configures
 * BuryPointManager so events are kept, not sent. Teardown closes the bridge, empties the table
 * again and marks the reporter uninitialized. Because a record can land after the call returns,
 * stored polls the table instead of reading it once.
 */
package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.priberix.gastorage.GAStorage;
import com.priberix.trackingreport.BuryPointManager;
import com.priberix.trackingreport.bean.ApmHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** "BuryRNModule": a bundle's tracking events land in the tracking kit's report store. */
@RunWith(RobolectricTestRunner.class)
public class BuryRNModuleTest {

    /** The stored record holding text (the app records its own page events beside them). */
    private static String stored(String text) throws InterruptedException {
        // Up to 100 rounds, each with a main-looper idle and a 25 ms sleep (about 2.5 s in all),
        // before giving up with null.
        for (int i = 0; i < 100; i++) {
            // Records are scanned oldest first, so the earliest one containing the text is
            // returned.
            for (ApmHistory record : LitePal.order("aTime asc").find(ApmHistory.class)) {
                if (record.getaData().contains(text)) {
                    return record.getaData();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return null;
    }

    private RnBridge bridge;

    @Before
    public void setUp() {
        // No user is stored while the events are recorded.
        GAStorage.getInstance().remove("user");
        LitePal.initialize(RuntimeEnvironment.getApplication());
        LitePal.deleteAll(ApmHistory.class);                     // records other tests left
        BuryPointManager tracker = BuryPointManager.getInstance();
        tracker.configReportOnceMaxCount(100);                  // kept, not reported, in this test
        // 10 * 60 * 1000 is 600000 ms, ten minutes.
        tracker.configReportOnceMaxMillisecond(10 * 60 * 1000);
        tracker.init(RuntimeEnvironment.getApplication());
        tracker.configReportUrl("http://127.0.0.1:1/collect");
        // Module lookups go through this bridge; tearDown closes it first.
        bridge = new RnBridge();
    }

    /** The tracking kit is left as the app starts it: not set up, with an empty store. */
    @After
    public void tearDown() {
        bridge.close();
        LitePal.deleteAll(ApmHistory.class);
        ReflectionHelpers.setField(BuryPointManager.getInstance().getApmReporter(), "hasInitialized", false);
    }

    @Test
    public void eventsReachTheTrackingStore() throws Exception {
        BuryRNModule bury = bridge.module("BuryRNModule");

        bury.requestNativeStatistics("os_goods_scan", "{\"sku\":\"A1\",\"count\":2}");
        // The numeric count 2 in the parameters is stored as the string "2".
        assertTrue(stored("\"event_code\":\"os_goods_scan\"").contains("\"count\":\"2\""));

        bury.requestNativeTrackData("{\"event_code\":\"pv\",\"page_name\":\"PCHome\"}");
        assertNotNull(stored("\"page_name\":\"PCHome\""));

        WritableMap click = Arguments.createMap();
        click.putString("targetUrl", "rn://personalcenter/personalcenter.jsbundle/PCStore");
        click.putString("elementId", "pc_store");
        click.putString("elementName", "门店");
        // The click map is stored as an element_click event, with its elementId under element_id.
        bury.onElementClickBury(click);
        assertTrue(stored("\"element_id\":\"pc_store\"").contains("\"event_code\":\"element_click\""));
    }
}
