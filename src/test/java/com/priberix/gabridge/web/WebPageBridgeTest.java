package com.priberix.gabridge.web;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.priberix.gabridge.page.Page;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.webview.webviewX5.DmWebViewX5;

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
        // Clears the static navigator flag before a new GANavigator is built in this test.
        GANavigator.setIsNavigatorExist(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GANavigator navigator = new GANavigator(activity);
        activity.setContentView(navigator);
        GANavigator.registAppPage(Page.class);
        navigator.forward("app://Page?step=1");
        // The forward only takes effect once the main looper has run.
        ShadowLooper.idleMainLooper();

        DmWebViewX5 webView = new DmWebViewX5(activity, null);
        WebPageBridge bridge = new WebPageBridge();
        bridge.setNavigator(navigator);
        bridge.setWebView(webView);
        webView.addJavascriptInterface(bridge, "pageBridge");
        // Reads back the object the WebView holds under "pageBridge", the same object page script
        // would call.
        WebPageBridge pageBridge = (WebPageBridge) Shadows.shadowOf((WebView) webView.getView()).getJavascriptInterface("pageBridge");

        pageBridge.forward("app://Page?step=2");
        ShadowLooper.idleMainLooper();
        // topPage(0) is the newest page and topPage(1) is the one beneath it.
        assertEquals("app://Page?step=2", pageBridge.topPage(0));
        assertEquals("app://Page?step=1", pageBridge.topPage(1));

        // An empty argument still goes back one page.
        pageBridge.backward("");
        ShadowLooper.idleMainLooper();
        assertEquals("app://Page?step=1", pageBridge.topPage(0));
    }
}
