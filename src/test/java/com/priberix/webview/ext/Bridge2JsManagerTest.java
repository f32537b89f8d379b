/*
 * Checks the generated bridge script and the callback registry behind it. The first test registers
 * the HN modules with ModuleManager and starts Bridge2JsManager parsing. It waits on a latch for
 * the BRIDGEJS_READY notification, then expects the script from Bridge2JsRepoManager to define
 * functions for module methods. The second test puts two callbacks for the same method back to
 * back and expects each answer to reach its own callback.
 */
package com.priberix.webview.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.priberix.bridge.IBridgeCallback;
import com.priberix.proxy.ModuleManager;
import com.priberix.web.blanquilla.module.ModuleManagerExtKt;
import com.priberix.webview.ext.convert.CallbackContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Bridge2JsManagerTest {

    @Test
    public void theHnModulesBecomeTheBridgeScriptPagesGet() throws Exception {
        final CountDownLatch ready = new CountDownLatch(1);
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                ready.countDown();
            }
        };
        // The observer is added before parsing starts, so a notification sent quickly is not
        // missed.
        NotificationCenter.INSTANCE.addObserver(observer, NotificationCenter.INSTANCE.getBRIDGEJS_READY());
        try {
            // As the app starts them (SuperApplication.onCreate).
            ModuleManagerExtKt.addAllHNModule(ModuleManager.INSTANCE);
            Bridge2JsManager.INSTANCE.initAndStartParse(RuntimeEnvironment.getApplication());
            // await returns false after ten seconds without the notification, so the test fails
            // instead of hanging.
            assertTrue(ready.await(10, TimeUnit.SECONDS));

            String js = Bridge2JsRepoManager.INSTANCE.getJs(RuntimeEnvironment.getApplication());
            // The whole script is the assertion message, shown when a function is missing.
            assertTrue(js, js.contains("getSync: function getSync("));
            assertTrue(js, js.contains("postNotification: function postNotification("));
        } finally {
            // Whatever the outcome, the observer is removed and the singleton's start flag is set
            // back to false.
            NotificationCenter.INSTANCE.removeObserver(observer, NotificationCenter.INSTANCE.getBRIDGEJS_READY());
            Bridge2JsManager.INSTANCE.setStart(false);
        }
    }

    @Test
    public void twoAsyncCallsOfOneMethodPutBackToBackAreEachAnswered() {
        List<String> answered = new ArrayList<>();
        IBridgeCallback.IResult toFirst = result -> answered.add("first");
        IBridgeCallback.IResult toSecond = result -> answered.add("second");
        // An earlier call of the page has the bridge's code warm, so the next two are put within one millisecond.
        CallbackContainer.INSTANCE.onSuccess(CallbackContainer.INSTANCE.putCallback("getSync", result -> { }), "");
        // putCallback returns the id that onSuccess later takes. Both calls use the same method
        // name, "getSync".
        String first = CallbackContainer.INSTANCE.putCallback("getSync", toFirst);
        String second = CallbackContainer.INSTANCE.putCallback("getSync", toSecond);
        // As the page's web view delegate hands on javascript:<callbackId>('<data>').
        CallbackContainer.INSTANCE.onSuccess(first, "a");
        CallbackContainer.INSTANCE.onSuccess(second, "b");

        // The order "first", "second" shows that each id reached its own callback exactly once.
        assertEquals(Arrays.asList("first", "second"), answered);
    }
}
