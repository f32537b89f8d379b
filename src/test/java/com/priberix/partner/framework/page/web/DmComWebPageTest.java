package com.priberix.partner.framework.page.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.Main;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.proxy.PageScript;
import com.priberix.web.blanquilla.module.GalleonAnchorModule;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DmComWebPageTest {

    private static final String URL = "http://127.0.0.1/shop/index.html";

    private DmComWebPage page;
    private PageScript script;

    @After
    public void tearDown() {
        if (Main.getInstance() != null) {
            Main.getInstance().clearAll();
        }
        Fresco.shutDown();
        SuperApplication.ENV = Config.ENV_RELEASE;
    }

    /** An http url forwarded in the app's navigator (Main sends web urls to DmComWebPage). */
    private void openPage() {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward(URL);
        ShadowLooper.idleMainLooper();
        page = (DmComWebPage) GANavigator.getInstance().getTopPage();
        script = new PageScript((DmWebViewX5) page.getmWebView(), true);
    }

    @Test
    public void aWebUrlOpensTheContainerWhosePageReadsTheEnvironment() {
        openPage();

        assertEquals("{\"data\":\"product\"}", script.prompt("jscb_sync:{\"method\":\"getEnvSync\",\"data\":{}}"));
        SuperApplication.ENV = Config.ENV_TEST;
        assertEquals("{\"data\":\"test\"}", script.prompt("jscb_sync:{\"method\":\"getEnvSync\",\"data\":{}}"));
    }

    @Test
    public void scriptKeepsItsPageContextAndReadsItsPlaceInTheStack() {
        openPage();

        script.prompt("jscb_sync:{\"method\":\"setContextSync\",\"data\":{\"shop\":\"12\"}}");
        assertEquals("{\"data\":{\"shop\":\"12\"}}", script.prompt("jscb_sync:{\"method\":\"getContextSync\",\"data\":{}}"));
        assertTrue(script.prompt("jscb_sync:{\"method\":\"getStackInfoSync\",\"data\":{}}").contains("\"pageUrl\":\"" + URL + "\""));
    }

    @Test
    public void scriptSetsThePageConfig() {
        openPage();

        script.prompt("jscb_sync:{\"method\":\"setPageConfigSync\",\"data\":{\"openContainer\":true,\"dmShowTitleBar\":true}}");

        assertTrue(page.getConfig().getOpenContainer());
        assertTrue(script.prompt("jscb_sync:{\"method\":\"getPageConfigSync\",\"data\":{}}").contains("\"openContainer\":true"));
    }

    @Test
    public void scriptReadsTheDeviceAndItsWifi() {
        openPage();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID("shop-wifi");
        Shadows.shadowOf(wifi).setConnectionInfo(info);

        String device = script.prompt("jscb_sync:{\"method\":\"getDeviceInfoSync\",\"data\":{}}");
        assertTrue(device, device.contains("\"platform\":\"ANDROID\""));
        assertTrue(device, device.contains("\"appId\":\"" + RuntimeEnvironment.getApplication().getPackageName() + "\""));
        String wifiInfo = script.prompt("jscb_sync:{\"method\":\"getWifiInfoSync\",\"data\":{}}");
        assertTrue(wifiInfo, wifiInfo.contains("shop-wifi"));
    }

    @Test
    public void scriptShowsThenHidesTheLoading() {
        openPage();

        script.prompt("{\"method\":\"showLoading\",\"data\":{\"isTouch\":true},\"asyncId\":\"l1\"}");
        assertEquals("{\"data\":\"success\",\"error\":null}", script.callbackAnswer("l1"));
        assertEquals(View.VISIBLE, page.getLoadingView().getVisibility());

        script.prompt("{\"method\":\"hideLoading\",\"data\":{},\"asyncId\":\"l2\"}");
        assertEquals(View.GONE, page.getLoadingView().getVisibility());
    }

    @Test
    public void scriptCopiesTextToTheClipboard() {
        openPage();

        script.prompt("{\"method\":\"setTextToClipboard\",\"data\":{\"content\":\"SO-20231201\"},\"asyncId\":\"c1\"}");

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SO-20231201", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backAsksThePageAndLeavesItWhenThePageHasNoBackHandler() {
        openPage();
        WebView engine = (WebView) ((DmWebViewX5) page.getmWebView()).getView();
        GalleonAnchorModule anchor = (GalleonAnchorModule) Shadows.shadowOf(engine).getJavascriptInterface("GalleonAnchor");

        page.back();
        assertEquals(anchor.getCHECK_GALLEON_ANCHOR_BACK_JSCODE(), script.lastScript());

        anchor.checkGalleonAnchorBack(true);
        assertTrue(script.lastScript().contains("_dm.anchor.back()"));
        assertSame(page, GANavigator.getInstance().getTopPage());

        anchor.checkGalleonAnchorBack(false);
        ShadowLooper.idleMainLooper();
        assertNotSame(page, GANavigator.getInstance().getTopPage());
    }
}
