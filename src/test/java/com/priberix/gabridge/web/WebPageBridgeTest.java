/*
 * Tests WebPageBridge's navigation calls against a GANavigator, and PriberixWebpage's reload
 * script and web settings, on Robolectric's WebView shadow. The wrapper views expose the Android
 * WebView through getView(). Its shadow records registered JavaScript interfaces, the last loaded
 * URL and the settings that the assertions read.
 */
package com.priberix.gabridge.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.priberix.gabridge.page.Page;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPageBridgeTest {

    @Test
    public void pageScriptForwardsAndGoesBack() {
        GANavigator.setIsNavigatorExist(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GANavigator navigator = new GANavigator(activity);
        activity.setContentView(navigator);
        GANavigator.registAppPage(Page.class);
        navigator.forward("app://Page?step=1");
        // Navigation is posted to the main looper, so the looper must be idled before the stack is
        // read.
        ShadowLooper.idleMainLooper();

        DmWebViewX5 webView = new DmWebViewX5(activity, null);
        WebPageBridge bridge = new WebPageBridge();
        bridge.setNavigator(navigator);
        bridge.setWebView(webView);
        webView.addJavascriptInterface(bridge, "pageBridge");
        // The bridge is read back from the shadow, so the calls below reach the same object the
        // page's script would.
        WebPageBridge pageBridge = (WebPageBridge) Shadows.shadowOf((WebView) webView.getView()).getJavascriptInterface("pageBridge");

        pageBridge.forward("app://Page?step=2");
        ShadowLooper.idleMainLooper();
        // topPage(0) is the top of the stack and topPage(1) the page below it.
        assertEquals("app://Page?step=2", pageBridge.topPage(0));
        assertEquals("app://Page?step=1", pageBridge.topPage(1));

        // backward pops one page, leaving step 1 on top.
        pageBridge.backward("");
        ShadowLooper.idleMainLooper();
        assertEquals("app://Page?step=1", pageBridge.topPage(0));
    }

    /** A reload tells the page its own and the previous url, a quote in a shop's name kept inside the strings. */
    @Test
    public void reloadHandsThePageItsUrlsWhole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PriberixWebpage page = new PriberixWebpage(activity);
        page.mWebView = new com.tencent.smtt.sdk.WebView(activity);
        page.setPageUrl("https://m.example.com/shop?name=O'Neil");
        page.setPrePageUrl("https://m.example.com/list");
        page.pageReload();

        // pageReload loads its script as a URL, so the last loaded URL holds the assignments.
        String js = Shadows.shadowOf((WebView) page.mWebView.getView()).getLastLoadedUrl();
        Gson gson = new Gson();
        // "currentUrl=" is 11 characters and "prevUrl=" is 8, so each substring is the assigned
        // value alone. Gson accepts it only if the value is a quoted JSON string, which is how the
        // apostrophe is shown to survive.
        assertEquals("https://m.example.com/shop?name=O'Neil", gson.fromJson(js.substring(js.indexOf("currentUrl=") + 11, js.indexOf(";galleon.Navigator.prevUrl=")), String.class));
        assertEquals("https://m.example.com/list", gson.fromJson(js.substring(js.indexOf("prevUrl=") + 8, js.indexOf(";galleon.Navigator.currentPos=")), String.class));
    }

    /** A local page still opens in the page's web view, but its script cannot read the app's other files. */
    @Test
    public void aFilePageCannotReadOtherFiles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.tencent.smtt.sdk.WebView webView = new com.tencent.smtt.sdk.WebView(activity);
        new PriberixWebpage(activity).initWebSettings(webView);

        android.webkit.WebSettings settings = ((WebView) webView.getView()).getSettings();
        // File URLs still load in the web view, but a page loaded from a file may not read other
        // file URLs.
        assertTrue(settings.getAllowFileAccess());
        assertFalse(settings.getAllowFileAccessFromFileURLs());
    }
}
