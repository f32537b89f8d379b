/*
 * Opens HN content pages through an HNScreen in a Robolectric-built MainActivity and checks what
 * they expose. One test posts a ScmStudioEvent on the EventBus before onResume, after which the
 * screen's page carries the url with dmShowHNTitleBar=false appended and its bridge reads values
 * set in GAStorage. The other opens a page with openHN above a registered MessagePage and checks
 * that destroying the page stops its relay of anchor notifications. tearDown destroys the screen
 * before its activity, then forgets process state for the next test.
 */
package com.priberix.partner.platform.page.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.page.rn.RnBridge;
import com.priberix.partner.platform.model.event.ScmStudioEvent;
import com.priberix.proxy.AnchorNotificationModule;
import com.priberix.proxy.PageScript;
import com.priberix.webview.ext.NotificationCenter;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HNContentPageTest {

    private HNScreen screen;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (screen != null) {
            // The screen is torn down before its activity, while the activity it was built on is
            // still alive.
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
        // The event is posted before onResume; after resuming and idling, the screen's page has
        // the event's url with dmShowHNTitleBar=false appended.
        EventBus.getDefault().post(new ScmStudioEvent(true, "hn://scm/index.html"));
        screen.onResume();
        ShadowLooper.idleMainLooper();
        HNContentPage page = (HNContentPage) screen.getMHNPage();
        assertEquals("hn://scm/index.html?dmShowHNTitleBar=false", page.getPageUrl());

        // A value set from Java in GAStorage is what the page's getSync returns, so both sides
        // share one store.
        GAStorage.getInstance().set("scm_store", "S-7");
        // The page's web view is found by its "mWebView" tag, not through a getter.
        PageScript script = new PageScript((DmWebViewX5) page.findViewWithTag("mWebView"), true);
        assertEquals("{\"data\":\"S-7\"}", script.prompt("jscb_sync:{\"method\":\"getSync\",\"data\":{\"key\":\"scm_store\"}}"));
    }

    /** A destroyed page no longer relays the anchor notifications to the pages still open. */
    @Test
    public void aDestroyedPageNoLongerRelaysAnchorNotifications() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.registAppPage(RnBridge.MessagePage.class);
        GANavigator.getInstance().forward("app://MessagePage");
        ShadowLooper.idleMainLooper();
        RnBridge.MessagePage receiver = (RnBridge.MessagePage) GANavigator.getInstance().getTopPage();
        screen = new HNScreen(controller.get());
        // openHN opens the page directly, without the EventBus event the other test uses.
        screen.openHN("hn://scm/index.html");
        Map<String, Object> note = Collections.singletonMap("name", "refresh");
        NotificationCenter.INSTANCE.postNotificationName(AnchorNotificationModule.Companion.getANCHOR_NOTIFICATION(), note);
        int whileOpen = receiver.messages.size();

        // Destroying the page stops its relay; the receiver's own delivery still comes through, so
        // the count drops by exactly one.
        screen.getMHNPage().onPageDestroy();
        receiver.messages.clear();
        NotificationCenter.INSTANCE.postNotificationName(AnchorNotificationModule.Companion.getANCHOR_NOTIFICATION(), note);
        assertEquals(whileOpen - 1, receiver.messages.size());
    }
}
