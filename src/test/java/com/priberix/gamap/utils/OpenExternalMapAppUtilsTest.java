/*
 * Checks OpenExternalMapAppUtils against a shadow package manager. getMapApps turns requested app
 * names into the package names that are installed, and openMapDirection or openMapNavi build a URI
 * intent for one of them and start it from the activity. When no listed app can be opened, the
 * status listener receives 2 and no activity is started. tearDown clears the static listener so it
 * does not outlive the test.
 */
package com.priberix.gamap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenExternalMapAppUtilsTest {

    /**
     * A real activity is needed because the started intent is read back from its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Registers the package with the shadow package manager so the utility sees it as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        OpenExternalMapAppUtils.setStatusListener(null);
    }

    @Test
    public void routeOpensInstalledGaodeWithTransitMode() {
        install("com.autonavi.minimap");
        // Only one of the two requested names is installed, so the list holds a single package.
        List<String> apps = OpenExternalMapAppUtils.getMapApps(activity, Arrays.asList("BaiduNavi", "AmapNavi"));
        assertEquals(Arrays.asList("com.autonavi.minimap"), apps);

        // Arguments give longitude before latitude, start before destination. The URI puts
        // latitude first (slat=31.23&slon=121.47), and transit mode ends it with t=1.
        OpenExternalMapAppUtils.openMapDirection(activity, apps, "121.47", "31.23", "Store",
                "121.50", "31.25", "Depot", "WM OS", IMap.DIRECT_MODE.transit);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        String uri = intent.getData().toString();
        assertTrue(uri, uri.startsWith("amapuri://route/plan/?sourceApplication=WM OS"));
        assertTrue(uri, uri.contains("slat=31.23&slon=121.47&sname=Store"));
        assertTrue(uri, uri.contains("dlat=31.25&dlon=121.50&dname=Depot"));
        assertTrue(uri, uri.endsWith("&t=1"));
    }

    @Test
    public void noMapAppInstalledReportsStatus2AndOpensNothing() {
        final List<Integer> statuses = new ArrayList<>();
        OpenExternalMapAppUtils.setStatusListener(statuses::add);
        // Nothing is installed, so the list comes back empty.
        List<String> apps = OpenExternalMapAppUtils.getMapApps(activity, Arrays.asList("AmapNavi", "BaiduNavi"));

        OpenExternalMapAppUtils.openMapNavi(activity, apps, "121.47", "31.23", "Depot",
                "121.50", "31.25", "", "WM OS", IMap.DIRECT_MODE.driving);
        // Every supported app is named, but Baidu is missing when it is opened too.
        OpenExternalMapAppUtils.openMapNavi(activity, Arrays.asList("com.baidu.BaiduMap"), "121.47", "31.23", "Depot",
                "121.50", "31.25", "", "WM OS", IMap.DIRECT_MODE.driving);

        assertTrue(apps.isEmpty());
        // Each of the two calls reports status 2 once, and neither starts an activity.
        assertEquals(Arrays.asList(2, 2), statuses);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
