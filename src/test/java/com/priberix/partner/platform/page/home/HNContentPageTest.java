package com.priberix.partner.platform.page.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.platform.model.event.ScmStudioEvent;
import com.priberix.proxy.PageScript;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class HNContentPageTest {

    private HNScreen screen;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (screen != null) {
            // The screen is destroyed before the activity that hosts it.
            screen.onDestory();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The consent dialog this start leaves open would hold the next start's launch page.
        AppTestCase.forgetProcessState();
    }

    @Test
    public void homeScreenOpensTheHnModuleWhosePageReachesTheModules() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        screen = new HNScreen(activity);
        // The event is posted before onResume, and the HN page opens its URL with
        // dmShowHNTitleBar=false appended.
        EventBus.getDefault().post(new ScmStudioEvent(true, "hn://scm/index.html"));
        screen.onResume();
        ShadowLooper.idleMainLooper();
        HNContentPage page = (HNContentPage) screen.getMHNPage();
        assertEquals("hn://scm/index.html?dmShowHNTitleBar=false", page.getPageUrl());

        GAStorage.getInstance().set("scm_store", "S-7");
        // PageScript wraps the page's web view, found by its "mWebView" tag. A jscb_sync getSync
        // call reads GAStorage under the given key and answers {"data":value}.
        PageScript script = new PageScript((DmWebViewX5) page.findViewWithTag("mWebView"), true);
        assertEquals("{\"data\":\"S-7\"}", script.prompt("jscb_sync:{\"method\":\"getSync\",\"data\":{\"key\":\"scm_store\"}}"));
    }
}
