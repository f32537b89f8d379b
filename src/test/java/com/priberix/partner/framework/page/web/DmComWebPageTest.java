/*
 * Drives a DmComWebPage inside a Robolectric-built MainActivity and checks what its bridge answers
 * to page script. Most tests call openPage. It forwards an http url through the GANavigator, idles
 * the main looper so the push completes, takes the top page and wraps its DmWebViewX5 in a
 * PageScript that sends messages the way the page's prompt() would. Messages prefixed "jscb_sync:"
 * get their answer straight back from prompt, while messages carrying an asyncId are answered
 * later and read back with callbackAnswer under that id. tearDown destroys the activity, forgets
 * process state and resets the static SuperApplication.ENV, so no test leaks into the next.
 */
package com.priberix.partner.framework.page.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.media.picker.FakeMediaStore;
import com.priberix.media.picker.PickerTestSupport;
import com.priberix.media.picker.image.activity.GAImagePickerActivity;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.page.rn.RnBridge;
import com.priberix.proxy.AnchorNotificationModule;
import com.priberix.proxy.PageScript;
import com.priberix.web.blanquilla.module.GalleonAnchorModule;
import com.priberix.webview.ext.Bridge2JsRepoManager;
import com.priberix.webview.ext.NotificationCenter;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.priberix.wm.os.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DmComWebPageTest {

    /**
     * Loopback http url that opens the web page; it is also the pageUrl the stack info is expected
     * to report.
     */
    private static final String URL = "http://127.0.0.1/shop/index.html";

    /**
     * Set by openPage: the page on top of the navigator, and the script wrapper around its web
     * view.
     */
    private DmComWebPage page;
    private PageScript script;
    /**
     * Null when a test fails before building the activity; tearDown skips the lifecycle calls in
     * that case.
     */
    private ActivityController<MainActivity> controller;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        if (controller != null) {
            // Walks the activity down in lifecycle order, as the system would on finishing it.
            controller.pause().stop().destroy();
        }
        // The consent dialog this start leaves open would hold the next start's launch page.
        AppTestCase.forgetProcessState();
        // One test switches ENV to the test environment; restoring release here keeps the next
        // test's getEnvSync at its default answer.
        SuperApplication.ENV = Config.ENV_RELEASE;
    }

    /** An http url forwarded in the app's navigator (Main sends web urls to DmComWebPage). */
    private void openPage() {
        // setup() runs create, start and resume, so the navigator has a live activity to push
        // pages onto.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward(URL);
        // The forward is carried out on the main looper; without idling, getTopPage would still
        // return the previous page and the cast would fail.
        ShadowLooper.idleMainLooper();
        page = (DmComWebPage) GANavigator.getInstance().getTopPage();
        // The PageScript plays the page's own script against this web view, so each test talks to
        // the bridge as the loaded page would.
        script = new PageScript((DmWebViewX5) page.getmWebView(), true);
    }

    @Test
    public void aWebUrlOpensTheContainerWhosePageReadsTheEnvironment() {
        openPage();

        // With the default environment the sync call answers "product"; after ENV changes, the
        // same call answers "test", so the value is read on each call and not fixed when the page
        // opens.
        assertEquals("{\"data\":\"product\"}", script.prompt("jscb_sync:{\"method\":\"getEnvSync\",\"data\":{}}"));
        SuperApplication.ENV = Config.ENV_TEST;
        assertEquals("{\"data\":\"test\"}", script.prompt("jscb_sync:{\"method\":\"getEnvSync\",\"data\":{}}"));
    }

    @Test
    public void scriptKeepsItsPageContextAndReadsItsPlaceInTheStack() {
        openPage();

        // Whatever object setContextSync stores comes back unchanged from getContextSync, and the
        // stack info names the url the page was opened with.
        script.prompt("jscb_sync:{\"method\":\"setContextSync\",\"data\":{\"shop\":\"12\"}}");
        assertEquals("{\"data\":{\"shop\":\"12\"}}", script.prompt("jscb_sync:{\"method\":\"getContextSync\",\"data\":{}}"));
        assertTrue(script.prompt("jscb_sync:{\"method\":\"getStackInfoSync\",\"data\":{}}").contains("\"pageUrl\":\"" + URL + "\""));
    }

    @Test
    public void scriptSetsThePageConfig() {
        openPage();

        // The config written by script is the same one Java reads through getConfig and script
        // reads back through getPageConfigSync.
        script.prompt("jscb_sync:{\"method\":\"setPageConfigSync\",\"data\":{\"openContainer\":true,\"dmShowTitleBar\":true}}");

        assertTrue(page.getConfig().getOpenContainer());
        assertTrue(script.prompt("jscb_sync:{\"method\":\"getPageConfigSync\",\"data\":{}}").contains("\"openContainer\":true"));
    }

    @Test
    public void scriptReadsTheDeviceAndItsWifi() {
        openPage();
        // Robolectric's WifiManager is given a connection whose SSID is "shop-wifi", so
        // getWifiInfoSync has a network to report.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID("shop-wifi");
        Shadows.shadowOf(wifi).setConnectionInfo(info);

        String device = script.prompt("jscb_sync:{\"method\":\"getDeviceInfoSync\",\"data\":{}}");
        // Each assertion message is the full answer, so a failure shows what the bridge returned.
        assertTrue(device, device.contains("\"platform\":\"ANDROID\""));
        assertTrue(device, device.contains("\"appId\":\"" + RuntimeEnvironment.getApplication().getPackageName() + "\""));
        String wifiInfo = script.prompt("jscb_sync:{\"method\":\"getWifiInfoSync\",\"data\":{}}");
        assertTrue(wifiInfo, wifiInfo.contains("shop-wifi"));
    }

    @Test
    public void scriptShowsThenHidesTheLoading() {
        openPage();

        // showLoading answers success through the async callback and makes the page's loading view
        // visible; hideLoading then sets it to GONE.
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
        // The text the page sent is read back from the system clipboard, not from the bridge's
        // answer.
        assertEquals("SO-20231201", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void scriptOpensAUrlInTheBrowser() {
        openPage();

        // openURL leaves the page and hands the url to another activity as an ACTION_VIEW intent,
        // which Robolectric records instead of starting.
        script.prompt("{\"method\":\"openURL\",\"data\":{\"url\":\"https://shop.example/help\"},\"asyncId\":\"o1\"}");

        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/help", opened.getDataString());
    }

    @Test
    public void scriptBroadcastsToTheOtherPages() {
        openPage();
        // A one-element array lets the anonymous observer hand the payload back to the test.
        final Object[] received = new Object[1];
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                received[0] = args[0];
            }
        };
        // The test relies on the bridge turning this broadcast name into the SKELETON_READY
        // notification, so the observer listens on that id.
        NotificationCenter.INSTANCE.addObserver(observer, NotificationCenter.INSTANCE.getSKELETON_READY());
        try {
            script.prompt("{\"method\":\"sendBroadcast\",\"data\":{\"name\":\"com.priberix.cabinx.page.skeleton_ready\",\"data\":{\"shop\":\"12\"}},\"asyncId\":\"b1\"}");
        } finally {
            // Removing the observer in finally keeps the NotificationCenter singleton from calling
            // it in later tests, even if prompt throws.
            NotificationCenter.INSTANCE.removeObserver(observer, NotificationCenter.INSTANCE.getSKELETON_READY());
        }

        // The broadcast's data object reaches observers as a Map holding its fields.
        assertEquals("12", ((java.util.Map<?, ?>) received[0]).get("shop"));
    }

    @Test
    public void scriptPicksImagesThroughTheChoiceSheet() {
        openPage();

        script.prompt("{\"method\":\"chooseFile\",\"data\":{\"accept\":\"text/plain\"},\"asyncId\":\"p1\"}");
        // An accept of text/plain is refused at once with error code -1, before any choice sheet
        // is shown.
        assertEquals("{\"data\":null,\"error\":{\"code\":\"-1\",\"message\":\"暂不支持视频图片以外的文件选择\"}}", script.callbackAnswer("p1"));

        // An image accept opens a choice sheet instead; clicking its picture option and idling
        // starts the image picker activity.
        script.prompt("{\"method\":\"chooseFile\",\"data\":{\"accept\":\"image/*\",\"maxSelectCount\":3},\"asyncId\":\"p2\"}");
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_choose_pic).performClick();
        ShadowLooper.idleMainLooper();

        Intent picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.priberix.media.picker.image.activity.GAImagePickerActivity", picker.getComponent().getClassName());
    }

    /** chooseImage with targetWidth 400: a picked 1000x750 picture comes back as a 400x300 file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scriptChoosesAnImageNarrowedToTheTargetWidth() throws Exception {
        // NATIVE graphics mode makes Bitmap really encode and decode pixels, so the returned file
        // has true dimensions to check.
        openPage();
        // The fake media store lets the picker's query find the one image that addImage registers.
        FakeMediaStore.Companion.install();
        File photo = PickerTestSupport.INSTANCE.addImage(tmp.getRoot(), "shelf.png", 1, 1000, 750);
        // The registered file is overwritten with a real 1000x750 PNG, so the picker scales an
        // image that actually has that size.
        Bitmap picture = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 1000, 750, 0xFF2196F3, 0xFFFFC107, Shader.TileMode.CLAMP));
        new Canvas(picture).drawRect(0, 0, 1000, 750, paint);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With storage read granted, the picker loads its grid without asking for permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        script.prompt("{\"method\":\"chooseImage\",\"data\":{\"targetWidth\":400},\"asyncId\":\"pick400\"}");
        // Starts the activity the page's chooseImage request launched, on top of the main
        // activity.
        GAImagePickerActivity picker = PickerTestSupport.INSTANCE.startNext(controller.get(), GAImagePickerActivity.class);
        RecyclerView grid = picker.findViewById(com.priberix.media.picker.R.id.rippleImageRV);
        // Two items means the camera tile plus the single photo, so the photo sits at position 1.
        PickerTestSupport.INSTANCE.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);   // the camera tile first
        PickerTestSupport.INSTANCE.itemView(grid, 1).findViewById(com.priberix.media.picker.R.id.imageItemCheckLayout).performClick();
        // Checking the photo and then tapping the toolbar's right title confirms the selection and
        // sends the result back to the page.
        picker.findViewById(com.priberix.media.picker.R.id.toolbarRightTitle).performClick();
        // The answer arrives asynchronously, so the test waits until the last script run in the
        // page mentions this request's asyncId.
        PickerTestSupport.INSTANCE.idleUntil(() -> String.valueOf(script.lastScript()).contains("pick400"));

        // The answer's data is an array of picked items, each holding a file object with its width
        // and path.
        JsonObject file = JsonParser.parseString(script.callbackAnswer("pick400")).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("file");
        assertEquals(400, file.get("width").getAsInt());
        Bitmap result = BitmapFactory.decodeFile(file.get("filePath").getAsString());
        assertEquals(400, result.getWidth());
        // Scaling keeps the aspect ratio: width 1000 to 400 is a factor of 0.4, so height 750
        // becomes 750 × 0.4 = 300.
        assertEquals(300, result.getHeight());
    }

    @Test
    public void backAsksThePageAndLeavesItWhenThePageHasNoBackHandler() {
        openPage();
        // getView yields the underlying android WebView, whose shadow exposes the javascript
        // interface registered as "GalleonAnchor".
        WebView engine = (WebView) ((DmWebViewX5) page.getmWebView()).getView();
        GalleonAnchorModule anchor = (GalleonAnchorModule) Shadows.shadowOf(engine).getJavascriptInterface("GalleonAnchor");

        // back does not close the page directly; it runs the anchor's check script in the page and
        // waits for the page's reply.
        page.back();
        assertEquals(anchor.getCHECK_GALLEON_ANCHOR_BACK_JSCODE(), script.lastScript());

        // A true reply means the page handles back itself: the native side runs _dm.anchor.back()
        // in the page and the page stays on top.
        anchor.checkGalleonAnchorBack(true);
        assertTrue(script.lastScript().contains("_dm.anchor.back()"));
        assertSame(page, GANavigator.getInstance().getTopPage());

        // A false reply closes the page; the navigator pops it once the main looper runs.
        anchor.checkGalleonAnchorBack(false);
        ShadowLooper.idleMainLooper();
        assertNotSame(page, GANavigator.getInstance().getTopPage());
    }

    /** A page that was closed no longer relays the anchor notifications to the pages still open. */
    @Test
    public void aClosedPageNoLongerRelaysAnchorNotifications() {
        // The activity is built here rather than through openPage, because a MessagePage must sit
        // below the web page to receive what it relays.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.registAppPage(RnBridge.MessagePage.class);
        GANavigator.getInstance().forward("app://MessagePage");
        ShadowLooper.idleMainLooper();
        RnBridge.MessagePage receiver = (RnBridge.MessagePage) GANavigator.getInstance().getTopPage();
        GANavigator.getInstance().forward(URL);
        ShadowLooper.idleMainLooper();
        Map<String, Object> note = Collections.singletonMap("name", "refresh");
        NotificationCenter.INSTANCE.postNotificationName(AnchorNotificationModule.Companion.getANCHOR_NOTIFICATION(), note);
        // The count while both pages are open includes the copy the web page relays to the
        // receiver.
        int whileOpen = receiver.messages.size();

        GANavigator.getInstance().backward();
        ShadowLooper.idleMainLooper();
        assertSame(receiver, GANavigator.getInstance().getTopPage());
        // Clearing leaves only deliveries made after the web page closed.
        receiver.messages.clear();
        NotificationCenter.INSTANCE.postNotificationName(AnchorNotificationModule.Companion.getANCHOR_NOTIFICATION(), note);
        // Exactly one message fewer: the closed page's relayed copy no longer arrives, while the
        // receiver's own delivery still does.
        assertEquals(whileOpen - 1, receiver.messages.size());
    }

    /**
     * The bridge SDK the page serves for its /bridge/bridge_load script, run as the page runs it
     * (Rhino, an Android user agent, prompt() to the page's chrome client): a sync and an async
     * _dm call each get the storage module's answer.
     */
    @Test
    public void theServedBridgeSdkReturnsTheBridgesAnswersToThePage() throws Exception {
        openPage();
        // The served bridge script comes from Bridge2JsRepoManager, which is filled
        // asynchronously, so the test waits until it holds script before requesting it.
        PickerTestSupport.INSTANCE.idleUntil(() -> !Bridge2JsRepoManager.INSTANCE.getJs(RuntimeEnvironment.getApplication()).isEmpty());
        WebView engine = (WebView) ((DmWebViewX5) page.getmWebView()).getView();
        // The request goes through the page's WebViewClient as the engine would send it, and the
        // client answers with the SDK's source.
        WebResourceResponse sdk = Shadows.shadowOf(engine).getWebViewClient()
                .shouldInterceptRequest(engine, "http://127.0.0.1/static/bridge/bridge_load.js");

        // Rhino contexts are bound to the entering thread; the finally block exits it even when an
        // assertion fails.
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            ScriptableObject window = js.initStandardObjects();
            // window points at the global scope itself, as it does in a browser, so the SDK can
            // use either name.
            window.put("window", window, window);
            js.evaluateString(window, "window.navigator = {userAgent: 'Mozilla/5.0 (Linux; Android 15)'}", "page", 1, null);
            // prompt in the Rhino scope forwards to PageScript.prompt, the same path the page's
            // chrome client takes.
            window.put("prompt", window, new BaseFunction() {
                @Override
                public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    return script.prompt(org.mozilla.javascript.Context.toString(args[0]));
                }
            });
            js.evaluateReader(window, new InputStreamReader(sdk.getData(), StandardCharsets.UTF_8), "bridge_load.js", 1, null);

            // A sync set followed by a sync get through the storage module returns {"data":"12"}
            // as the return value of the _dm call.
            js.evaluateString(window, "_dm.setSync({key: 'shop', value: '12'})", "page", 1, null);
            assertEquals("{\"data\":\"12\"}", js.evaluateString(window, "_dm.getSync({key: 'shop'})", "page", 1, null));
            // The async get returns nothing directly; the native side answers with a javascript:
            // url, which is stripped of its prefix and run in the same scope, invoking the
            // callback that sets window.got.
            js.evaluateString(window, "_dm.get({key: 'shop', callback: function (answer) { window.got = answer.data; }})", "page", 1, null);
            js.evaluateString(window, script.lastScript().substring("javascript:".length()), "native", 1, null);
            assertEquals("12", window.get("got"));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }
}
