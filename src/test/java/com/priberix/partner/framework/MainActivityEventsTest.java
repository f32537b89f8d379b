/*
 * Tests how the main activity's shell reacts to events while the app runs against the local
 * backend: bundles published on the backend and installed after login (page redirects, hosts
 * served from local files, a blocking loading dialog, RN and H5 pages), app links that open pages,
 * module containers kept or dropped when the store changes, file and camera inputs from web pages,
 * a face check started from a web page, and the back key over the home guide. Each test builds on
 * AppTestCase's fresh start, and the After method here clears the static shell state that
 * AppTestCase does not. Helpers find a quick app on the home page, read the container history and
 * read the activity's private loading dialog.
 */
package com.priberix.partner.framework;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.idl.face.platform.FaceLivenessExpActivity;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.facebook.react.bridge.Arguments;
import com.google.gson.Gson;

import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.model.Stores;
import com.priberix.partner.framework.page.rn.CommonRNPage;
import com.priberix.partner.framework.page.rn.GlobalMessageUtils;
import com.priberix.partner.framework.page.rn.bundleshare.RnModuleManager;
import com.priberix.partner.framework.page.web.DmComWebPage;
import com.priberix.partner.framework.page.web.DMExtraWebPage;
import com.priberix.partner.framework.page.web.DmComWebPage;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.speedmode.SpeedUtil;
import com.priberix.partner.framework.view.guide.LightFrameLayout;
import com.priberix.partner.framework.view.guide.ToolGuides;
import com.priberix.partner.platform.page.home.OSHomePage;
import com.priberix.partner.platform.page.permission.OSPermissionList;
import com.priberix.partner.platform.page.search.OSSearchEntryPage;
import com.priberix.proxy.PageScript;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.priberix.wm.os.R;
import com.yhao.floatwindow.FloatWindow;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell's events: lighthouse charts, the blocking dialog, the Lark link, the guide's back key. */
public class MainActivityEventsTest extends AppTestCase {

    @After
    public void forgetShellState() {
        // Runs after each test to clear static state that bundles and links leave behind: the
        // redirect table, the host map used for local serving, and the floating window.
        GANavigator.getRedirectRegistry().clear();
        WebViewClientImp.setHostconfigMap(new HashMap<>());
        FloatWindow.destroy();
    }

    /** After login the home sets up the store and asks the lighthouse for its charts. */
    @Test
    public void chartsBundleRedirectsPagesAndServesItsHostsLocally() throws Exception {
        // The bundle's files: a redirect from one app route to another, and a web host to be
        // served from local files.
        Map<String, String> files = new HashMap<>();
        files.put("map/map.json", "{\"app://OSAppAllPage\":\"app://OSPermissionList\"}");
        files.put("host/host.json", "{\"h5.example.com\":\"h5\"}");
        // Publishes bundle 11 on the backend and returns its version; the sixth argument here is
        // 0, while the blocking test below passes 1.
        String version = backend.publishBundle("11", "galleon json", null, 3, "galleon", 0, files);
        loggedIn();
        // Logging in makes the home page fetch bundles; once the map is applied the redirect shows
        // up in GANavigator's static registry.
        waitFor("the redirect", () -> GANavigator.getRedirectRegistry().containsKey("app://OSAppAllPage"));
        // The backend records installed versions per client, keyed by this device UUID.
        String client = AndroidUtil.getUUID(RuntimeEnvironment.getApplication());
        waitFor("the installed version reported", () -> backend.installedModules(client) != null
                && version.equals(backend.installedModules(client).get("11")));
        // A URL on the mapped host must now be intercepted and served from the bundle's files.
        assertTrue(WebViewClientImp.needInterceptToLocal("https://h5.example.com/index.html"));
        assertNull("a bundle that does not block shows no dialog", progress());

        // Forwarding to the redirected route must land on the page the map names.
        GANavigator.getInstance().forward("app://OSAppAllPage");
        waitFor("the redirected page", () -> top() instanceof OSPermissionList);
    }

    @Test
    public void aBlockingBundleHoldsTheScreenWhileItLoads() throws Exception {
        // The same map as above, published with the sixth argument set to 1.
        backend.publishBundle("12", "galleon json", null, 3, "galleon", 1,
                Collections.singletonMap("map/map.json", "{\"app://OSAppAllPage\":\"app://OSPermissionList\"}"));
        loggedIn();
        // The loading dialog must have been shown and then hidden once the bundle is in.
        waitFor("the dialog shown, then hidden", () -> progress() != null && !progress().isShowing());
        assertTrue(GANavigator.getRedirectRegistry().containsKey("app://OSAppAllPage"));
    }

    /** Waits until the home's lighthouse update has installed the bundle in that version. */
    private void installed(String id, String version) throws InterruptedException {
        String client = AndroidUtil.getUUID(RuntimeEnvironment.getApplication());
        // Polls until the backend's record for this client maps the bundle id to exactly that
        // version; a null record means the client has reported nothing yet.
        waitFor("bundle " + id + " installed", () -> backend.installedModules(client) != null
                && version.equals(backend.installedModules(client).get(id)));
    }

    /** A bundle published for the rn:// page of a home app: the page starts it from the downloaded file. */
    @Test
    public void anRnPageStartsItsPublishedBundle() throws Exception {
        // Bundle 21 holds one file, and its third argument gives the bundle path the rn page looks
        // for.
        String version = backend.publishBundle("21", "cashier", "cashier/cashier.jsbundle", 1, "cashier", 0,
                Collections.singletonMap("cashier.jsbundle", "__fbBatchedBridgeConfig={};"));
        OSHomePage home = loggedIn();
        installed("21", version);
        tapQuickApp(home, "收银");
        waitFor("the bundle's manager", () -> RnModuleManager.INSTANCE.checkManagerLoaded("cashier/cashier.jsbundle", false) != null);
        // The manager for that bundle path must be loaded, and the page must read the bundle from
        // the app's RN directory plus that same path.
        assertEquals(ResourcePath.getRnDirPath(controller.get()) + "cashier/cashier.jsbundle", ((CommonRNPage) top()).findBundleFromFile().getPath());
    }

    /** An H5 module and the SDK its pages run on, published: the module's web page loads its unzipped page. */
    @Test
    public void anH5ModulePageLoadsItsPublishedPage() throws Exception {
        // The module and the SDK its pages run on are published as bundles 22 and 23, and the test
        // waits for both installs before opening the page.
        String module = backend.publishBundle("22", "scmboard", "scmboard", 4, "scmboard", 0,
                Collections.singletonMap("pages/home/home.html", "<html><body>board</body></html>"));
        String sdk = backend.publishBundle("23", "HN SDK", "SDK", 4, "SDK", 0, Collections.singletonMap("sdk.js", "window.sdk={};"));
        loggedIn();
        installed("22", module);
        installed("23", sdk);
        // Opens the backend's h5 URL with the module's route in the fragment.
        GANavigator.getInstance().forward(backend.baseUrl() + "/h5/#index/scmboard/home");
        waitFor("the module's page", () -> top() instanceof DmComWebPage);
        WebView web = (WebView) ((DmComWebPage) top()).getmWebView().getView();
        // The web view's last loaded URL must be the unzipped page under the local hn directory.
        waitFor("the page loaded", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/hn/scmboard/pages/home/home.html"));
    }

    /** This activity's loading dialog, once it has been shown. */
    private ProgressDialog progress() {
        // Reads the activity's private progressDialog field and returns it only if Robolectric saw
        // it shown at some point: null means never shown, and a returned dialog may already be
        // hidden again.
        ProgressDialog dialog = ReflectionHelpers.getField(controller.get(), "progressDialog");
        return ShadowDialog.getShownDialogs().contains(dialog) ? dialog : null;
    }

    private static Intent larkLink(String url) throws Exception {
        // The link's oslinkparam is a URL-encoded JSON object whose url field is the page route to
        // open.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("dmallos://applink.priberix.osapp/client/op/open?oslinkparam="
                + URLEncoder.encode("{\"url\":\"" + url + "\"}", "UTF-8")));
    }

    /** A link that starts the app waits for the login; once signed in a link opens at once. */
    @Test
    public void larkLinkOpensItsPageAndTheFloatingButtonGoesBackToLark() throws Exception {
        Intent link = larkLink("app://OSPermissionList");
        // The manifest must route this link to MainActivity.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        agreeToPrivacy();
        // The app is started by the link before anyone is signed in; the linked page opens only
        // after the password login below.
        start(link);
        idle(1600);
        passwordLogin(loginPage(), "zhangsan", "Abc@1234");
        waitFor("the linked page", () -> top() instanceof OSPermissionList);

        // A second link delivered to the running activity opens at once, since the user is now
        // signed in.
        controller.newIntent(larkLink("app://OSSearchEntryPage"));
        waitFor("the second linked page", () -> top() instanceof OSSearchEntryPage);

        // Tapping the floating button must start an activity on the other app's link URI and
        // remove the floating window.
        FloatWindow.get().getView().performClick();
        assertEquals("lark://applink.feishu.cn/client/op/open", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertNull(FloatWindow.get());
    }

    /** Taps the home's quick app of that name; it opens in a container of its own. */
    private static GANavigator openQuickApp(OSHomePage home, String name) throws InterruptedException {
        tapQuickApp(home, name);
        // A module opens in its own container, so the current navigator is no longer the root one.
        waitFor("the module's container", () -> GANavigator.getInstance() != GANavigator.rootNavigator);
        return GANavigator.getInstance();
    }

    private static void tapQuickApp(OSHomePage home, String name) throws InterruptedException {
        RecyclerView apps = home.findViewById(R.id.rv_quick);
        // A skeleton stands in until the apps come.
        waitFor("the app " + name, () -> {
            for (int i = 0; i < apps.getChildCount(); i++) {
                TextView label = apps.getChildAt(i).findViewById(R.id.tv_name);
                if (label != null && name.contentEquals(label.getText())) {
                    return apps.getChildAt(i).performClick();
                }
            }
            return false;
        });
    }

    private static boolean cached(String identifier) {
        // Looks the container up by identifier in GANavigator's history and returns its cached
        // flag; a container not in the history counts as not cached.
        for (Map<String, Object> container : GANavigator.getContainerHistory()) {
            if (identifier.equals(container.get("identifier"))) {
                return (Boolean) container.get("cached");
            }
        }
        return false;
    }

    /** The module's web page keeps the back key for its own history: its container is closed as its title bar does. */
    private void back() throws InterruptedException {
        // Backs out on the root navigator, which closes the module's container.
        GANavigator.rootNavigator.backward();
        waitFor("home again", () -> top() instanceof OSHomePage);
    }

    /** The PCStore bundle (not run here) stores the chosen store and tells every page. */
    private static void switchStore(long id, String name) {
        // Writes the store record as JSON under the key the app reads its store from, then sends
        // the store-change message to every page.
        Stores store = new Stores();
        store.id = id;
        store.storeName = name;
        store.venderId = 1;
        GAStorage.getInstance().set("com.priberix.sss.storeInfo", new Gson().toJson(store));
        GlobalMessageUtils.globalSendMessage(null, Arguments.createMap(), "messageStoreChange");
    }

    @Test
    public void aModuleKeepsItsOwnStackUntilTheStoreChanges() throws Exception {
        // A phone with memory enough to keep module stacks (speed mode keeps none).
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8L << 30 is 8 GiB.
        memory.totalMem = 8L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // SpeedUtil's static total is set to -1 here and again in finally.
        ReflectionHelpers.setStaticField(SpeedUtil.class, "totalMem", -1f);
        try {
            OSHomePage home = loggedIn();
            GANavigator module = openQuickApp(home, "门店看板");
            back();
            // Reopening the module after going back must give the same navigator, so its stack was
            // kept.
            assertSame(module, openQuickApp(home, "门店看板"));
            back();
            // The container stays cached at home until the store changes to 102, after which its
            // stack must be dropped.
            assertTrue(cached(module.getIdentifier()));
            switchStore(102, "二号店");
            waitFor("the module's stack cleared", () -> !cached(module.getIdentifier()));
        } finally {
            ReflectionHelpers.setStaticField(SpeedUtil.class, "totalMem", -1f);
        }
    }

    /** The third-party web container on top, with the camera allowed; X5's WebView runs on the system WebView when its core is absent. */
    private WebView openExtraWebPage() throws InterruptedException {
        // Camera and audio are granted up front; the refusal test below takes them away again
        // after the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.web.DMExtraWebPage");
        waitFor("the web page", () -> top() instanceof DMExtraWebPage);
        return (WebView) ((DMExtraWebPage) top()).getmWebView().getView();
    }

    /** A web page asks for a picture; the picker's answer comes back through MainActivity to the page on top. */
    @Test
    public void aPickedFileReachesTheWebPageThatAskedForIt() throws Exception {
        WebView web = openExtraWebPage();
        Uri[][] picked = new Uri[1][];
        // The callback stores whatever URIs the page would receive; capture off means the picker,
        // not the camera.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, fileInput("image/*", false));
        idle(100);
        ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picker was started for a result, and answering it with the photo's URI must hand
        // that same URI to the page.
        shadowOf(controller.get()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);
    }

    /** The camera saves the photo where the page asked and answers with an intent without data: that photo reaches the page. */
    @Test
    public void aCameraPhotoReachesTheWebPageWhenTheCameraAnswersWithoutData() throws Exception {
        WebView web = openExtraWebPage();
        Uri[][] picked = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, fileInput("image/*", true));
        idle(100);
        ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The camera answers OK with no data; the page must get the output URI the app itself put
        // into the camera intent.
        shadowOf(controller.get()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        assertEquals(asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picked[0][0]);
    }

    /** A file input for a document, which the page cannot take: the page is told so and its upload does not wait for ever. */
    @Test
    public void aFileInputForADocumentIsAnsweredAtOnce() throws Exception {
        WebView web = openExtraWebPage();
        boolean[] answered = new boolean[1];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answered[0] = true, fileInput("application/pdf", false));
        // Checked without idling the looper, so the callback must run within onShowFileChooser
        // itself.
        assertTrue(answered[0]);
    }

    /** The user refuses the camera a picture input asks for: the page is answered without a file. */
    @Test
    public void aPictureInputIsAnsweredWhenTheCameraIsRefused() throws Exception {
        WebView web = openExtraWebPage();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Starts non-null so that the null check below proves the callback ran with no files.
        Uri[][] picked = {{Uri.EMPTY}};
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, fileInput("image/*", false));
        idle(100);
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // Both requested permissions come back denied; a dialog then shows, and its left button is
        // pressed.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.os_dialog_left).performClick();
        assertNull(picked[0]);
    }

    /** A web page has the user's face filed: the liveness photo goes to the app's server, whose answer comes back. */
    @Test
    public void faceCheckFromAWebPageFilesTheFaceOnTheAppsServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        loggedIn();
        // The backend's face page; its bridge calls are driven through PageScript.
        GANavigator.getInstance().forward(host + "/h5/face.html");
        waitFor("the web page", () -> top() instanceof DmComWebPage);
        PageScript page = new PageScript((DmWebViewX5) ((DmComWebPage) top()).getmWebView(), true);
        // A faceCheck call with asyncId f1, the id its answer is matched by.
        page.prompt("{\"method\":\"faceCheck\",\"data\":{\"checkType\":\"0\",\"appKey\":\"k1\",\"sceneKey\":\"s1\","
                + "\"vendorId\":\"1\",\"storeId\":\"101\",\"bizUserId\":\"10001\"},\"asyncId\":\"f1\"}");
        // The face check starts the liveness activity, and that intent is reused to build it here.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HashMap<String, String> photo = new HashMap<>();
        photo.put("bestImage0", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk");
        // Completes the liveness check as successful with a single best image.
        Robolectric.buildActivity(FaceLivenessExpActivity.class, camera).create().get().onLivenessCompletion(FaceStatusEnum.OK, "ok", photo);
        waitFor("the page's answer", () -> String.valueOf(page.lastScript()).contains("personExist"));
        String answer = page.callbackAnswer("f1");
        // The page's callback for f1 must report success with a person id starting with P and
        // personExist false.
        assertTrue(answer, answer.matches(".*\"success\":true,\"data\":\\{\"personId\":\"P[^\"]+\",\"personExist\":false}.*"));
    }

    private static View guide() {
        // Finds the guide overlay among Main's children; null when none is attached.
        for (int i = 0; i < Main.getInstance().getChildCount(); i++) {
            if (Main.getInstance().getChildAt(i) instanceof LightFrameLayout) {
                return Main.getInstance().getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void backKeyFirstClosesTheGuideOverHome() throws Exception {
        Map<String, Boolean> tips = ReflectionHelpers.getStaticField(ToolGuides.class, "tipsMap");
        // Marks the all-apps tip as not yet shown so the guide appears after login; the previous
        // value, possibly null, is put back in finally.
        Boolean shown = tips.put(ToolGuides.TYPE_ALL_APP_TIPS, false);
        try {
            loggedIn();
            waitFor("the all-apps guide", () -> guide() != null);
            // One back key must remove the guide yet leave home on top, and the tip then counts as
            // shown.
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertNull(guide());
            assertTrue(top() instanceof OSHomePage);
            assertFalse("the guide shows once", ToolGuides.INSTANCE.canTips(ToolGuides.TYPE_ALL_APP_TIPS));
        } finally {
            tips.put(ToolGuides.TYPE_ALL_APP_TIPS, shown);
        }
    }
}
