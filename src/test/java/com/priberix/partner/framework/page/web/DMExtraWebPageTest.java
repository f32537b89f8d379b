package com.priberix.partner.framework.page.web;

import static org.junit.Assert.assertEquals;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.Main;
import com.priberix.partner.framework.MainActivity;
import com.priberix.proxy.PageScript;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DMExtraWebPageTest {

    @After
    public void tearDown() {
        if (Main.getInstance() != null) {
            Main.getInstance().clearAll();
        }
        Fresco.shutDown();
    }

    /** The third-party container, opened in the app's navigator as the app opens its pages. */
    static DMExtraWebPage openPage() {
        // The page's empty view shows Fresco images; React Native's Fresco module starts Fresco in the app.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.web.DMExtraWebPage");
        ShadowLooper.idleMainLooper();
        return (DMExtraWebPage) GANavigator.getInstance().getTopPage();
    }

    @Test
    public void callsOfAnAppNotAuthorizedAreRefused() {
        PageScript page = new PageScript((DmWebViewX5) openPage().getmWebView(), true);

        assertEquals("{\"data\":null,\"error\":{\"code\":\"6001\",\"message\":\"未授权，请先调用config\"}}",
                page.prompt("jscb_sync:{\"className\":\"system\",\"method\":\"getDeviceInfoSync\",\"data\":{\"appID\":\"h5-unknown\"}}"));
        assertEquals("{\"data\":null,\"error\":{\"code\":\"6002\",\"message\":\"参数是无效json\"}}",
                page.prompt("jscb_sync:{\"className\":\"system\",\"method\":\"getDeviceInfoSync\"}"));
    }
}
