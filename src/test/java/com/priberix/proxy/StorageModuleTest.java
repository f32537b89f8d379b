/*
 * Robolectric tests of StorageModule behind a DmWebViewX5's prompt bridge, driven through
 * PageScript. A plain message is answered asynchronously: prompt gives an empty string and the
 * result arrives through the javascript callback under its asyncId. A jscb_sync: prefix answers at
 * once as prompt's value. The second test checks the error answers for an unknown method, a
 * missing key, and data that is not a JSON object.
 */
package com.priberix.proxy;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.priberix.gastorage.GAStorage;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageModuleTest {

    @Test
    public void pageSetsThenGetsAValue() {
        GAStorage.getInstance().init(RuntimeEnvironment.getApplication());
        DmWebViewX5 webView = new DmWebViewX5(RuntimeEnvironment.getApplication(), null);
        // Registered under the name storage, which the first message's className selects.
        webView.webViewPage.injector.injectObject(new StorageModule(), "storage", "storage");
        PageScript page = new PageScript(webView);

        assertEquals("", page.prompt("{\"className\":\"storage\",\"method\":\"set\",\"data\":{\"key\":\"shop\",\"value\":\"S-12\"},\"asyncId\":\"cb1\"}"));
        assertEquals("{\"data\":\"success\",\"error\":null}", page.callbackAnswer("cb1"));

        // getSync reads back the value set above from GAStorage, initialised at the start of this
        // test.
        assertEquals("{\"data\":\"S-12\"}", page.prompt("jscb_sync:{\"method\":\"getSync\",\"data\":{\"key\":\"shop\"}}"));
    }

    @Test
    public void badCallsGetErrorAnswers() {
        DmWebViewX5 webView = new DmWebViewX5(RuntimeEnvironment.getApplication(), null);
        // Injected without a name here, and the messages below carry no className.
        webView.webViewPage.injector.injectObject(new StorageModule());
        PageScript page = new PageScript(webView);

        assertEquals("{\"error\":{\"code\":\"1001\",\"message\":\"method not exist\"}}",
                page.prompt("jscb_sync:{\"method\":\"clearAll\",\"data\":{}}"));

        page.prompt("{\"method\":\"set\",\"data\":{\"value\":\"S-12\"},\"asyncId\":\"cb2\"}");
        // A set without a key fails in the callback answer, with data null and code 6003.
        assertEquals("{\"data\":null,\"error\":{\"code\":\"6003\",\"message\":\"方法参数key:key不存在\"}}", page.callbackAnswer("cb2"));

        assertEquals("{\"error\":{\"code\":\"1000\",\"message\":\"参数是无效json\"}}",
                page.prompt("jscb_sync:{\"method\":\"removeSync\",\"data\":\"key=shop\"}"));
    }
}
