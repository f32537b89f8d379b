package com.priberix.partner.framework.page.web;

import static org.junit.Assert.assertEquals;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.Main;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.SuperApplication;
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
public class DmComWebPageTest {

    @After
    public void tearDown() {
        if (Main.getInstance() != null) {
            Main.getInstance().clearAll();
        }
        Fresco.shutDown();
        SuperApplication.ENV = Config.ENV_RELEASE;
    }

    @Test
    public void aWebUrlOpensTheContainerWhosePageReadsTheEnvironment() {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward("http://127.0.0.1/shop/index.html");
        ShadowLooper.idleMainLooper();
        DmComWebPage page = (DmComWebPage) GANavigator.getInstance().getTopPage();
        PageScript script = new PageScript((DmWebViewX5) page.getmWebView(), true);

        assertEquals("{\"data\":\"product\"}", script.prompt("jscb_sync:{\"method\":\"getEnvSync\",\"data\":{}}"));
        SuperApplication.ENV = Config.ENV_TEST;
        assertEquals("{\"data\":\"test\"}", script.prompt("jscb_sync:{\"method\":\"getEnvSync\",\"data\":{}}"));
    }
}
