package com.priberix.partner.platform.page.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.Main;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.platform.model.event.ScmStudioEvent;
import com.priberix.proxy.PageScript;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class HNContentPageTest {

    private HNScreen screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.onDestory();
        }
        if (Main.getInstance() != null) {
            Main.getInstance().clearAll();
        }
        Fresco.shutDown();
    }

    @Test
    public void homeScreenOpensTheHnModuleWhosePageReachesTheModules() {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new HNScreen(activity);
        EventBus.getDefault().post(new ScmStudioEvent(true, "hn://scm/index.html"));
        screen.onResume();
        ShadowLooper.idleMainLooper();
        HNContentPage page = (HNContentPage) screen.getMHNPage();
        assertEquals("hn://scm/index.html?dmShowHNTitleBar=false", page.getPageUrl());

        GAStorage.getInstance().set("scm_store", "S-7");
        PageScript script = new PageScript((DmWebViewX5) page.findViewWithTag("mWebView"), true);
        assertEquals("{\"data\":\"S-7\"}", script.prompt("jscb_sync:{\"method\":\"getSync\",\"data\":{\"key\":\"scm_store\"}}"));
    }
}
