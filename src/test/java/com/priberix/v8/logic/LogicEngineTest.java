package com.priberix.v8.logic;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.priberix.v8.HttpEngine;
import com.priberix.v8.JsEngine;
import com.priberix.v8.ui.UiEngineHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogicEngineTest {

    @Test
    public void pageMessageTiesThePageToItsEngine() throws Exception {
        LogicEngine.INSTANCE.initV8(RuntimeEnvironment.getApplication(), new HttpEngine());
        // The page is never driven; it only serves as the key the hub ties page ids to.
        JsEngine page = new JsEngine() {
            @Override
            public void executeScript(String script) {
            }

            @Override
            public void sendMessageToJs(String message) {
            }
        };

        // The pageId p1 in meta is what should end up tied to this page.
        LogicEngine.INSTANCE.sendMessage(RuntimeEnvironment.getApplication(), page,
                "jscb_sync:{\"a7\":{\"method\":\"startLoadResource\",\"data\":{},\"meta\":{\"appId\":\"shop\",\"pageId\":\"p1\"},\"type\":\"LifecycleMessage\"}}");
        List<String> pageIds = null;
        // The message is handled off the test thread, so this polls up to 100 times at 20 ms,
        // about 2 s.
        for (int i = 0; i < 100 && pageIds == null; i++) {
            Thread.sleep(20);
            pageIds = UiEngineHub.INSTANCE.getPageIds(page);
        }

        assertEquals(Collections.singletonList("p1"), pageIds);
        // The hub is a singleton, so the page is removed to keep it out of other tests.
        UiEngineHub.INSTANCE.removeJsEngine(page);
    }
}
