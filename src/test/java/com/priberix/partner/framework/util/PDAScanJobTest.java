package com.priberix.partner.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.Context;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.util.biz.BizInfoManager;

import com.priberix.trackingreport.bean.ApmHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

/** A PDA's scan broadcast reaches the page on top through MainActivity's PDAScanHelper. */
@RunWith(RobolectricTestRunner.class)
public class PDAScanJobTest {
    private BackendServer backend;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        NetMethod.setServerHost(backend.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
        BizInfoManager.Companion.getInstance().userInfoValue(null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (GANavigator.rootNavigator != null) {
            GANavigator.exitNavigator();
        }
        MainActivity.mContext = null;
        GAStorage.getInstance().remove("app.privacy.agree.status");
        BizInfoManager.Companion.getInstance().isAgreeValue(false);
        NetMethod.setServerHost(null);
        backend.stop();
        // the tracking records the start queued stay in LitePal's open database
        LitePal.deleteAll(ApmHistory.class);
    }

    /** A page that takes scans as the app's web and RN pages do: it overrides PDAscan. */
    public static class ScanTakingPage extends BasePage {
        final List<String> scans = new ArrayList<>();

        public ScanTakingPage(Context context) {
            super(context);
        }

        @Override
        public void PDAscan(String barcode) {
            super.PDAscan(barcode);
            scans.add(barcode);
        }
    }

    @Test
    public void scanBroadcastReachesThePageOnTop() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.registAppPage(ScanTakingPage.class);
        GANavigator.getInstance().forward("app://ScanTakingPage");
        ShadowLooper.idleMainLooper();
        ScanTakingPage top = (ScanTakingPage) GANavigator.getInstance().getTopPage();

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.honeywell.broadcast").putExtra("data", " 6901234567892 "));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("6901234567892"), top.scans);

        // in the background the scanner's broadcasts are not taken
        controller.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.honeywell.broadcast").putExtra("data", "6900000000000"));
        ShadowLooper.idleMainLooper();
        controller.resume();
        assertEquals(List.of("6901234567892"), top.scans);
    }
}
