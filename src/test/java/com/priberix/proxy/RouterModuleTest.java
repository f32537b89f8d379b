/*
 * Robolectric test that a web page's prompt bridge message reaches RouterModule and moves the
 * app's navigator to a native page. A navigator is set as the activity's content with Page
 * registered, and RouterModule is injected into a DmWebViewX5. PageScript then sends the forward
 * call and reads back its async callback.
 */
package com.priberix.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.priberix.gabridge.page.Page;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.webview.injector.IInjector;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterModuleTest {

    @Test
    public void pageForwardsToAnotherPage() {
        // The static flag is reset before a new navigator is built for this test's activity.
        GANavigator.setIsNavigatorExist(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GANavigator navigator = new GANavigator(activity);
        activity.setContentView(navigator);
        GANavigator.registAppPage(Page.class);

        DmWebViewX5 webView = new DmWebViewX5(activity, null);
        RouterModule routerModule = new RouterModule();
        routerModule.inject(webView);
        // Injected IMMEDIATELY, after the module has been given the web view through inject.
        webView.webViewPage.injector.injectObject(IInjector.TYPE.IMMEDIATELY, routerModule);
        PageScript page = new PageScript(webView);

        page.prompt("{\"method\":\"forward\",\"data\":{\"url\":\"app://Page?shop=12\"},\"asyncId\":\"r1\"}");
        // Idles the main looper again before the navigator is read.
        ShadowLooper.idleMainLooper();

        assertTrue(navigator.getTopPage() instanceof Page);
        assertEquals("app://Page?shop=12", ((Page) navigator.getTopPage()).getPageUrl());
        // The forward's answer arrives through the javascript callback under asyncId r1.
        assertEquals("{\"data\":\"success\",\"error\":null}", page.callbackAnswer("r1"));
    }
}
