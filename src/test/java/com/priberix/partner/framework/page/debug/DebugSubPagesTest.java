/*
 * Walks a debug build from launch to each sub-page of the debug page and checks what the sub-page
 * does: a Bluetooth refresh that first asks for location permission, an HTTP-DNS lookup answered
 * from gadns's in-memory cache, and a business page that reads ids out of GAStorage and opens the
 * store switch. Every test goes through openFromDebugPage, which uses the launch, idle and polling
 * helpers inherited from AppTestCase. Setup must run before the launch. Teardown puts back the
 * static build flags and the gadns singleton caches, since these outlive a single test.
 */
package com.priberix.partner.framework.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.priberix.gabridge.page.Page;
import com.priberix.gadns.DSCache;
import com.priberix.gadns.model.DNSModel;
import com.priberix.gadns.model.DominModel;
import com.priberix.gadns.model.IpModel;
import com.priberix.gadns.DSCacheManager;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.BuildInfo;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.platform.page.debug.DebugPageBiz;
import com.priberix.wm.os.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The debug page's sub-pages in a debug build: Bluetooth scan, HTTP-DNS probe, business ids and store switch. */
public class DebugSubPagesTest extends AppTestCase {

    /**
     * Runs before each test's launch, because the debug page is reached only when the debug flag
     * and the privacy agreement are already in place when the app starts.
     */
    @Before
    public void debugBuild() {
        BuildInfo.DEBUG = true;
        agreeToPrivacy();
    }

    @After
    public void releaseBuild() {
        // Both values are static, so without this reset a later test in the same process would
        // still see a debug build.
        BuildInfo.DEBUG = false;
        SuperApplication.ENV = Config.ENV_RELEASE;
        // What the HTTP-DNS test put in gadns's memory.
        DSCacheManager.INSTANCE.getDomin().clear();
        DSCacheManager.INSTANCE.getDominAndFastIp().clear();
        DSCacheManager.INSTANCE.getIpAndCostTime().clear();
        DSCacheManager.INSTANCE.getAllowedZone().clear();
        // Turns the HTTP-DNS top switch off again, alongside the cache clears above.
        DSCacheManager.INSTANCE.setTopSwitch("off");
    }

    /** After the launch a debug build shows the debug page; one of its buttons opens a sub-page. */
    private View openFromDebugPage(String button, Class<?> page) throws InterruptedException {
        start(new Intent());
        // Gives the launch sequence 1600 ms to run before polling starts for the debug page.
        idle(1600);
        waitFor("the debug page", () -> top() instanceof DebugPage);
        // Sub-page buttons are found by their view tag, not by id; the click replaces the top
        // page, which the next line waits for.
        top().findViewWithTag(button).performClick();
        waitFor(page.getSimpleName(), () -> page.isInstance(top()));
        return top();
    }

    @Test
    public void bluetoothRefreshScansOnceLocationIsAllowed() throws Exception {
        // Bluetooth and location are both switched on, so the missing location permission is the
        // only thing that can stop the scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        View page = openFromDebugPage("onClickBT", DebugPageBT.class);

        // No location permission yet: the app asks for it and does not scan.
        page.findViewWithTag("onClickRefreshCommonBluetoothList").performClick();
        idle(100);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The permission request is read from the shadow of the activity held by the inherited
        // controller.
        assertTrue(Arrays.asList(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Fine and coarse location are granted together; the same click as before must now start
        // discovery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        page.findViewWithTag("onClickRefreshCommonBluetoothList").performClick();
        idle(100);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void dnsProbeShowsTheFastestAddressOfAnAllowedDomainOnly() throws Exception {
        View page = openFromDebugPage("onClickDNS", DebugPageDNS.class);
        // What the HTTP-DNS service answered: its zone, and two addresses of a domain with their speeds.
        HashMap<String, Object> props = new HashMap<>();
        // Only domains inside this zone are answered: api.retail.example ends in it,
        // api.other.example does not.
        props.put("allowedZone", new ArrayList<>(Arrays.asList(".retail.example")));
        props.put("timestamp", String.valueOf(System.currentTimeMillis()));
        DSCache.INSTANCE.setDSConfigValue(props);
        // Both addresses start with the same speed value taken from gadns, so only the measured
        // times below decide their order.
        CopyOnWriteArrayList<IpModel> ips = new CopyOnWriteArrayList<>(Arrays.asList(
                new IpModel("10.0.0.1", "1", DSCacheManager.INSTANCE.getIp_test_speed_max_overtime_rtt()),
                new IpModel("10.0.0.2", "1", DSCacheManager.INSTANCE.getIp_test_speed_max_overtime_rtt())));
        ConcurrentHashMap<String, DominModel> domains = new ConcurrentHashMap<>();
        domains.put("api.retail.example", new DominModel("on", ips, "60000"));
        DSCache.INSTANCE.setDNSValue(new DNSModel("on", "10.0.0.9", domains));
        DSCacheManager.INSTANCE.getIpAndCostTime().put("10.0.0.1", 120);
        DSCacheManager.INSTANCE.getIpAndCostTime().put("10.0.0.2", 40);
        DSCache.INSTANCE.dominSortIp();

        ((EditText) page.findViewWithTag("etDNS")).setText("api.retail.example");
        page.findViewWithTag("onClickDNS").performClick();
        assertEquals("ip:10.0.0.2", toastText());

        ((EditText) page.findViewWithTag("etDNS")).setText("api.other.example");
        // A domain outside the allowed zone gets no address, and the toast shows the null as text.
        page.findViewWithTag("onClickDNS").performClick();
        assertEquals("ip:null", toastText());
    }

    @Test
    public void bizPageShowsTheStoredIdsAndOpensTheStoreSwitch() throws Exception {
        // The stored user carries userId 10001 and venderId 1, which the two id buttons show as
        // toasts.
        GAStorage.getInstance().set("user",
                "{\"token\":\"t\",\"userInfo\":{\"userId\":10001,\"venderId\":1,\"userName\":\"张三\",\"phoneNo\":\"13800138000\"}}");
        GAStorage.getInstance().set("com.priberix.sss.storeInfo.id", "101");
        View page = openFromDebugPage("onClickBiz", DebugPageBiz.class);

        page.findViewWithTag("onClickUserId").performClick();
        assertEquals("10001", toastText());
        page.findViewWithTag("onClickVenderId").performClick();
        assertEquals("1", toastText());
        page.findViewWithTag("onClickStoreId").performClick();
        assertEquals("101", toastText());

        // The field names a storage key to read back.
        ((EditText) page.findViewById(R.id.et_select_store)).setText("com.priberix.sss.storeInfo.id");
        page.findViewWithTag("getSelectStore").performClick();
        assertEquals("101", toastText());

        ((EditText) page.findViewById(R.id.et_select_store)).setText("102");
        page.findViewWithTag("selectStore").performClick();
        String url = "rn://personalcenter/personalcenter.jsbundle/PCStore?storageStoreKey=102";
        // The store page is pushed above the business page, so any change of the top page means it
        // has opened.
        waitFor("the store page", () -> top() != page);
        assertEquals(url, ((Page) top()).getPageUrl());
    }
}
