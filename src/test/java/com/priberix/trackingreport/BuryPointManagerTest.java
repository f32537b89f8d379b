package com.priberix.trackingreport;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.business.databury.BuryPointApiTest;
import com.priberix.trackingreport.bean.ApmHistory;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

/** Tracking records wait in the store until a batch is full, then go to the tracker (the stand-in's) as one. */
public class BuryPointManagerTest extends AppTestCase {

    @After
    public void forgetReporter() {
        // These settings are process-wide, so they go back to 20 records and 20 s per report for
        // other tests.
        BuryPointManager.getInstance().openDebugMode(false);
        BuryPointManager.getInstance().configReportOnceMaxCount(20);
        BuryPointManager.getInstance().configReportOnceMaxMillisecond(20 * 1000);
        BuryPointApiTest.forgetTracking();
    }

    @Test
    public void recordsWaitInTheStoreAndGoOutAsOneBatch() throws Exception {
        BuryPointManager manager = BuryPointManager.getInstance();
        // The reporter is one per process: start from an empty store and no failed reports.
        BuryPointApiTest.forgetTracking();
        manager.openDebugMode(true);
        // A batch size of 2 makes the second record trigger the send, and 60 s keeps the timer
        // from sending the first record alone.
        manager.configReportOnceMaxCount(2);
        manager.configReportOnceMaxMillisecond(60 * 1000);
        manager.init(RuntimeEnvironment.getApplication());
        manager.configReportUrl(backend.baseUrl());

        manager.saveTrackJSONToCache("{\"event\":\"pv\"}");
        // Saving is asynchronous, so this waits until the row is in LitePal.
        waitFor("the record stored", () -> LitePal.count(ApmHistory.class) == 1);
        // Gives any early report time to go out before asserting that none did.
        Thread.sleep(200);
        idle(100);
        // One record is below the batch size: it waits in the store.
        assertEquals(0, backend.trackedBatches().size());

        manager.saveTrackJSONToCache("{\"event\":\"click\"}");
        // The store empties once the batch is sent.
        waitFor("the batch sent", () -> LitePal.count(ApmHistory.class) == 0);
        assertEquals(1, backend.trackedBatches().size());
        // Records go out in the order they were saved, as one JSON array.
        assertEquals(JsonParser.parseString("[{\"event\":\"pv\"},{\"event\":\"click\"}]"), backend.trackedBatches().get(0));
    }
}
