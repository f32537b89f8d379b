/*
 * Checks that JsCompatBridge, placed in front of a web view's prompt bridge, routes page prompts
 * two ways. A "jscb_sync:" call reaches an injected StorageModule and is answered synchronously. A
 * bare PageMessage JSON goes to the logic engine, is answered with an empty string, and ties its
 * pageId to the bridge as a JsEngine. GAStorage is given env=test first, so getSync has a known
 * value to return.
 */
package com.priberix.web.blanquilla.logic;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.priberix.gastorage.GAStorage;
import com.priberix.proxy.PageScript;
import com.priberix.proxy.StorageModule;
import com.priberix.v8.HttpEngine;
import com.priberix.v8.JsEngine;
import com.priberix.v8.logic.LogicEngine;
import com.priberix.v8.ui.UiEngineHub;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsCompatBridgeTest {

    @Test
    public void pageMessagesGoToTheLogicEngineAndCallsToTheModules() throws Exception {
        LogicEngine.INSTANCE.initV8(RuntimeEnvironment.getApplication(), new HttpEngine());
        GAStorage.getInstance().init(RuntimeEnvironment.getApplication());
        GAStorage.getInstance().set("env", "test");
        DmWebViewX5 webView = new DmWebViewX5(RuntimeEnvironment.getApplication(), null);
        webView.webViewPage.injector.injectObject(new StorageModule());
        // As BlanLifecycle.onBlanStart puts it in front of the page's prompt bridge.
        JsCompatBridge compat = new JsCompatBridge(webView.getContext(), webView.webViewPage.jsBridge, webView);
        // jsBridge is taken off the chrome-client listeners and compat is added in its place, so
        // page prompts reach compat. compat was given jsBridge at construction.
        webView.removeWebChromeClientListener(webView.webViewPage.jsBridge);
        webView.addWebChromeClientListener(compat);
        PageScript page = new PageScript(webView);

        // getSync with key "env" answers {"data":"test"}, the value stored above.
        assertEquals("{\"data\":\"test\"}", page.prompt("jscb_sync:{\"method\":\"getSync\",\"data\":{\"key\":\"env\"}}"));

        // The empty answer means the page message is not answered inline. Its effect is checked
        // below by polling UiEngineHub for up to about two seconds.
        assertEquals("", page.prompt("{\"method\":\"render\",\"data\":{},\"meta\":{\"appId\":\"shop\",\"pageId\":\"p9\"},\"type\":\"PageMessage\",\"asyncId\":\"m1\"}"));
        List<String> pageIds = null;
        for (int i = 0; i < 100 && pageIds == null; i++) {
            Thread.sleep(20);
            // compat itself is the JsEngine that the page id is recorded against, so it is the key
            // the hub is queried with.
            pageIds = UiEngineHub.INSTANCE.getPageIds((JsEngine) compat);
        }
        assertEquals(Collections.singletonList("p9"), pageIds);
        // The shared hub's entry is removed so that later tests start without it.
        UiEngineHub.INSTANCE.removeJsEngine(compat);
    }
}
