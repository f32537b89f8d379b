/*
 * Starts the whole MainActivity against a local backend server, opens a web page through
 * GANavigator and sends a scanner broadcast. It then reads the URL the page's WebView loaded last,
 * to check that the scan arrived as an onOSMessage call. setUp and tearDown reset process-wide
 * state that outlives a test: the server host, privacy consent, the cached user, the tracking
 * kit's init flag and any root navigator. The second half pauses the activity to show that
 * broadcasts are taken only while it is resumed.
 */
package com.priberix.partner.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.page.web.DmComWebPage;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.trackingreport.BuryPointApmManager;
import com.priberix.trackingreport.BuryPointManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import standin.BackendServer;

/** A PDA's scan broadcast reaches the web page on top through MainActivity's PDAScanHelper and the page's PDAscan. */
@RunWith(RobolectricTestRunner.class)
public class PDAScanJobTest {
    /**
     * Local HTTP server that the app's network layer is pointed at; it serves /scan.html.
     */
    private BackendServer backend;
    /**
     * Kept so tearDown can run the lifecycle down; it stays null if the test never built the
     * activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        // All requests go to the local server until tearDown sets the host back to null.
        NetMethod.setServerHost(backend.baseUrl());
        // Granted before the activity is built, so its start-up runs with these permissions
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Consent is stored before the activity starts; tearDown removes it again.
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
        // Clears any cached user left behind, so start-up begins with none.
        BizInfoManager.Companion.getInstance().userInfoValue(null);
        // the tracking kit as the app starts it (not set up), whatever an earlier test left
        Field tracking = BuryPointApmManager.class.getDeclaredField("hasInitialized");
        tracking.setAccessible(true);
        // hasInitialized is private, so reflection resets it on the APM reporter instance that
        // BuryPointManager holds.
        tracking.setBoolean(BuryPointManager.getInstance().getApmReporter(), false);
        // a navigator an earlier test left would take this start's pages
        if (GANavigator.rootNavigator != null) {
            GANavigator.exitNavigator();
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pause, stop and destroy run in lifecycle order, so the activity's teardown hooks run
            // before the next test.
            controller.pause().stop().destroy();
        }
        if (GANavigator.rootNavigator != null) {
            GANavigator.exitNavigator();
        }
        // MainActivity keeps a static context; clearing it stops the next test from reaching a
        // destroyed activity.
        MainActivity.mContext = null;
        GAStorage.getInstance().remove("app.privacy.agree.status");
        // Consent is also cached in BizInfoManager, so both the stored flag and the cached value
        // are reset.
        BizInfoManager.Companion.getInstance().isAgreeValue(false);
        NetMethod.setServerHost(null);
        backend.stop();
    }

    @Test
    public void scanBroadcastReachesTheWebPageOnTop() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pushes the page onto the navigator. Idling the main looper lets the page build before
        // getTopPage is read.
        GANavigator.getInstance().forward(backend.baseUrl() + "/scan.html");
        ShadowLooper.idleMainLooper();
        DmComWebPage top = (DmComWebPage) GANavigator.getInstance().getTopPage();
        // The page is a view tree, and the WebView inside it is found by a depth-first search.
        WebView engine = webView(top);

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.honeywell.broadcast").putExtra("data", " 6901234567892 "));
        ShadowLooper.idleMainLooper();
        String script = shadowOf(engine).getLastLoadedUrl();
        // Messages reach the page as a javascript: URL that calls onOSMessage with a quoted JSON
        // string. Passing script as the assertion message shows the actual URL if the check fails.
        assertTrue(script, script.startsWith("javascript:onOSMessage('{"));
        // The JSON is cut from the first '{' to the last '}', which drops the quote and
        // parenthesis around it.
        JsonObject message = JsonParser.parseString(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getAsJsonObject();
        assertEquals("scan", message.get("action").getAsString());
        assertEquals("6901234567892", message.getAsJsonObject("result").get("scanMessage").getAsString());

        // in the background the scanner's broadcasts are not taken
        controller.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.honeywell.broadcast").putExtra("data", "6900000000000"));
        ShadowLooper.idleMainLooper();
        // An unchanged last URL means the scan sent while paused loaded no script.
        assertEquals(script, shadowOf(engine).getLastLoadedUrl());
        // Resumed again so that tearDown's pause starts from a resumed activity.
        controller.resume();
    }

    /**
     * Depth-first search that returns the first WebView found, or null if the tree holds none;
     * views that are neither a WebView nor a ViewGroup end their branch.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
