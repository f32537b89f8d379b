/*
 * Checks that a click event sent through BuryFuc reaches the backend's tracked batches, carrying
 * the stored user, vendor and store. SuperApplication.ENV is switched to the test environment
 * before any application starts and back to release after all tests. Each test clears tracker
 * records and reporter flags before and after it runs. The After step also restores the batch
 * limits and removes the stored user and store. The test stores a user and a store, runs the
 * post-consent init, sends the click, then polls the backend until the event shows up.
 */
package com.priberix.partner.framework.business.databury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.trackingreport.BuryPointManager;
import com.priberix.trackingreport.bean.ApmHistory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

/** A page's click event reaches the tracker (the stand-in's) that the app sets up after privacy consent. */
public class BuryPointApiTest extends AppTestCase {

    /** A test build: set before the application starts, so its tracker sends each record at once. */
    @BeforeClass
    public static void testBuild() {
        SuperApplication.ENV = Config.ENV_TEST;
    }

    @AfterClass
    public static void releaseBuild() {
        SuperApplication.ENV = Config.ENV_RELEASE;
    }

    @Before
    public void forgetRecords() {
        forgetTracking();
    }

    @After
    public void forgetSetup() {
        // The manager outlives the test, so its batch limits go back to 20 records and 20 * 1000 =
        // 20 000 ms before the next test starts.
        BuryPointManager.getInstance().configReportOnceMaxCount(20);
        BuryPointManager.getInstance().configReportOnceMaxMillisecond(20 * 1000);
        forgetTracking();
        GAStorage.getInstance().remove("user");
        GAStorage.getInstance().remove("com.priberix.sss.storeInfo");
    }

    /**
     * The tracking reporter lives as long as the JVM: a test that started the app leaves it as a
     * fresh process would find it (no stored records, no failures, no batch in flight whose answer
     * went with that test's looper).
     */
    public static void forgetTracking() {
        // Initialises LitePal with this test's application before deleteAll, so the delete runs
        // against the current application rather than one from an earlier test.
        LitePal.initialize(RuntimeEnvironment.getApplication());
        LitePal.deleteAll(ApmHistory.class);
        Object reporter = BuryPointManager.getInstance().getApmReporter();
        try {
            // Each named field is reset by reflection to false if it is a boolean, otherwise to
            // the Integer 0.
            for (String flag : new String[]{"buryPointReporting", "errorCount"}) {
                Field f = reporter.getClass().getDeclaredField(flag);
                f.setAccessible(true);
                f.set(reporter, f.getType() == boolean.class ? (Object) false : (Object) 0);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field becomes a test failure here instead of being silently
            // skipped.
            throw new AssertionError(e);
        }
    }

    @Test
    public void elementClickGoesToTheTrackerWithUserAndStore() throws Exception {
        // The user agrees to the privacy terms.
        GAStorage.getInstance().set("user", "{\"token\":\"tk-1\",\"userInfo\":{\"userId\":42,\"userName\":\"Li\",\"venderId\":9}}");
        GAStorage.getInstance().set("com.priberix.sss.storeInfo", "{\"id\":101,\"storeName\":\"S1\"}");
        // With the user and store already stored, this runs the app's setup after consent, which
        // creates the tracker that the click goes to.
        SuperApplication.getInstance().jumpInitIfFirstEnter();

        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("element_id", "os_app_home_search");
        attrs.put("element_name", "搜索");
        attrs.put("page_title", "首页");
        BuryFuc.INSTANCE.onElementClick("app://OSSearchEntryPage", attrs);

        JsonObject event = null;
        // Polls up to 300 rounds with a 20 ms sleep each (about 6 s), idling the main looper each
        // round so work posted from other threads runs. Each round rescans every batch the backend
        // has received.
        for (int i = 0; i < 300 && event == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (JsonArray batch : backend.trackedBatches()) {
                for (JsonElement e : batch) {
                    // Elements without an element_id field are skipped, so other records in the
                    // same batches cannot break the match.
                    if (e.getAsJsonObject().has("element_id") && "os_app_home_search".equals(e.getAsJsonObject().get("element_id").getAsString())) {
                        event = e.getAsJsonObject();
                    }
                }
            }
        }
        assertNotNull("no click event reached the tracker: " + backend.trackedBatches(), event);
        assertEquals(BuryPointField.EVENT_ElEMENT_CLICK, event.get("event_code").getAsString());
        assertEquals("app://OSSearchEntryPage", event.get("target_url").getAsString());
        assertEquals("首页", event.get("page_title").getAsString());
        // Numbers in the stored JSON come back as strings: userId 42 and venderId 9 from the user,
        // and id 101 from the store info.
        assertEquals("42", event.get("user_id").getAsString());
        assertEquals("9", event.get("vender_id").getAsString());
        assertEquals("101", event.get("store_id").getAsString());
    }
}
