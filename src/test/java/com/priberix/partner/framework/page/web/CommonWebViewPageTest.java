/*
 * Starts MainActivity under Robolectric and opens the common web page through the navigator, then
 * drives its WebView's shadowed hooks. These are the script bridge registered under
 * DMWebBridge.NAME, the web client's URL override and the chrome client's file chooser for video
 * inputs. Each test builds its own activity controller; tearDown destroys it and clears process
 * state so the next start begins anew. The file-chooser tests answer the activity's result or
 * permission request themselves and check what the page's callback receives.
 */
package com.priberix.partner.framework.page.web;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.page.web.js.DMWebBridge;
import com.priberix.wm.os.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewPageTest {

    /**
     * Null when a test fails before building it, hence the check in tearDown.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The consent dialog this start leaves open would hold the next start's launch page.
        AppTestCase.forgetProcessState();
    }

    @Test
    public void thePageOpensAndItsScriptSetsThePageConfigThroughWebBridge() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.web.CommonWebViewPage");
        ShadowLooper.idleMainLooper();
        CommonWebViewPage page = (CommonWebViewPage) GANavigator.getInstance().getTopPage();
        WebView engine = (WebView) page.getmWebView().getView();
        // The shadow returns the object the page registered for its script under DMWebBridge.NAME,
        // so the test can call it as the script would.
        DMWebBridge bridge = (DMWebBridge) Shadows.shadowOf(engine).getJavascriptInterface(DMWebBridge.NAME);

        bridge.setPageConfig("{\"openContainer\":true}");
        // Idled so that work the bridge posts to the main thread is done before the config is
        // read.
        ShadowLooper.idleMainLooper();
        // The message shows the whole config when the flag is missing.
        assertTrue(bridge.getPageConfig(), bridge.getPageConfig().contains("\"openContainer\":true"));
    }

    @Test
    public void aLinkWithALinkValueButNoLinkTypeStaysOnThePage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.web.CommonWebViewPage");
        ShadowLooper.idleMainLooper();
        CommonWebViewPage page = (CommonWebViewPage) GANavigator.getInstance().getTopPage();
        WebView engine = (WebView) page.getmWebView().getView();

        // true means the client handled the URL itself, and the top page stays the same, so no
        // other page was opened.
        assertTrue(Shadows.shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine, "https://m.example.com/share?linkValue=spring"));
        assertSame(page, GANavigator.getInstance().getTopPage());
    }

    /** A video recorded for an upload field, the camera answering without an intent: the saved video reaches the page. */
    @Test
    public void aRecordedVideoReachesThePageWhenTheCameraAnswersWithoutAnIntent() {
        // Camera and audio are granted up front, so the chooser goes straight on to the recorder.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.web.CommonWebViewPage");
        ShadowLooper.idleMainLooper();
        WebView engine = (WebView) ((CommonWebViewPage) GANavigator.getInstance().getTopPage()).getmWebView().getView();
        Uri[][] picked = new Uri[1][];
        Shadows.shadowOf(engine).getWebChromeClient().onShowFileChooser(engine, uris -> picked[0] = uris, AppTestCase.fileInput("video/*", true));
        ShadowLooper.idleMainLooper();
        // The recorder intent the page started; its EXTRA_OUTPUT is the URI the video is to be
        // saved to.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult();
        // RESULT_OK with a null intent: the page has to answer with the output URI it chose
        // itself.
        Shadows.shadowOf(controller.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picked[0][0]);
    }

    /** The user refuses the camera a video input asks for: the page is answered without a file. */
    @Test
    public void aVideoInputIsAnsweredWhenTheCameraIsRefused() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.web.CommonWebViewPage");
        ShadowLooper.idleMainLooper();
        WebView engine = (WebView) ((CommonWebViewPage) GANavigator.getInstance().getTopPage()).getmWebView().getView();
        // Starts non-null, so assertNull shows the callback was called with null rather than never
        // called.
        Uri[][] picked = {{Uri.EMPTY}};
        Shadows.shadowOf(engine).getWebChromeClient().onShowFileChooser(engine, uris -> picked[0] = uris, AppTestCase.fileInput("video/*", true));
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(controller.get()).getLastRequestedPermission();
        // Both requested permissions denied.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // After the refusal a dialog shows; its left button ends the chooser, whose callback then
        // gets null.
        ShadowDialog.getLatestDialog().findViewById(R.id.os_dialog_left).performClick();
        assertNull(picked[0]);
    }
}
