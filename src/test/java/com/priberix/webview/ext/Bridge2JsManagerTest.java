package com.priberix.webview.ext;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.priberix.proxy.ModuleManager;
import com.priberix.web.blanquilla.module.ModuleManagerExtKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Bridge2JsManagerTest {

    @Test
    public void theHnModulesBecomeTheBridgeScriptPagesGet() throws Exception {
        // The parse runs asynchronously and reports through the BRIDGEJS_READY notification; the
        // latch lets the test wait for it.
        final CountDownLatch ready = new CountDownLatch(1);
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                ready.countDown();
            }
        };
        // Registered before the parse starts, so the notification cannot fire before anyone
        // listens.
        NotificationCenter.INSTANCE.addObserver(observer, NotificationCenter.INSTANCE.getBRIDGEJS_READY());
        try {
            // As the app starts them (SuperApplication.onCreate).
            ModuleManagerExtKt.addAllHNModule(ModuleManager.INSTANCE);
            Bridge2JsManager.INSTANCE.initAndStartParse(RuntimeEnvironment.getApplication());
            // Waits at most 10 s; await returns false on timeout, which fails the test.
            assertTrue(ready.await(10, TimeUnit.SECONDS));

            String js = Bridge2JsRepoManager.INSTANCE.getJs(RuntimeEnvironment.getApplication());
            // The generated script must hold a function for each module method, here one from each
            // of two modules.
            assertTrue(js, js.contains("getSync: function getSync("));
            assertTrue(js, js.contains("postNotification: function postNotification("));
        } finally {
            // Both singletons outlive the test, so the observer and the started flag are reset
            // even when an assertion fails.
            NotificationCenter.INSTANCE.removeObserver(observer, NotificationCenter.INSTANCE.getBRIDGEJS_READY());
            Bridge2JsManager.INSTANCE.setStart(false);
        }
    }
}
