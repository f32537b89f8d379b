/*
 * Exercises LogicEngine and V8Timer against a real V8 runtime under Robolectric. The first test
 * sends a lifecycle message on behalf of a JsEngine page. It then polls UiEngineHub until the
 * message's pageId is recorded against that page. The second test sets two equal timeouts, clears
 * the first, and waits to see which one fires. Both poll in 20 ms sleeps, up to 100 times (about
 * two seconds), because their results appear asynchronously.
 */
package com.priberix.v8.logic;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.priberix.v8.HttpEngine;
import com.priberix.v8.JsEngine;
import com.priberix.v8.ui.UiEngineHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogicEngineTest {

    @Test
    public void pageMessageTiesThePageToItsEngine() throws Exception {
        LogicEngine.INSTANCE.initV8(RuntimeEnvironment.getApplication(), new HttpEngine());
        // The page ignores scripts and messages; only its identity is used, as the key UiEngineHub
        // is queried with.
        JsEngine page = new JsEngine() {
            @Override
            public void executeScript(String script) {
            }

            @Override
            public void sendMessageToJs(String message) {
            }
        };

        // The message is "jscb_sync:" followed by JSON keyed "a7" whose meta carries appId "shop"
        // and pageId "p1". The test expects p1 to end up tied to page.
        LogicEngine.INSTANCE.sendMessage(RuntimeEnvironment.getApplication(), page,
                "jscb_sync:{\"a7\":{\"method\":\"startLoadResource\",\"data\":{},\"meta\":{\"appId\":\"shop\",\"pageId\":\"p1\"},\"type\":\"LifecycleMessage\"}}");
        List<String> pageIds = null;
        // The loop stops as soon as getPageIds returns a list, and gives up after about two
        // seconds with pageIds still null.
        for (int i = 0; i < 100 && pageIds == null; i++) {
            Thread.sleep(20);
            pageIds = UiEngineHub.INSTANCE.getPageIds(page);
        }

        assertEquals(Collections.singletonList("p1"), pageIds);
        // UiEngineHub is a shared INSTANCE, so the page is removed to keep it out of later tests.
        UiEngineHub.INSTANCE.removeJsEngine(page);
    }

    @Test
    public void clearingTheFirstOfTwoTimeoutsSetBackToBackLeavesTheSecond() throws Exception {
        V8 v8 = V8.createV8Runtime();
        List<String> fired = Collections.synchronizedList(new ArrayList<>());
        V8Timer timer = new V8Timer();
        // Robolectric's clock stands still, so both are set in the same millisecond.
        String first = timer.setTimeout(recording(v8, "first", fired), 50L);
        timer.setTimeout(recording(v8, "second", fired), 50L);
        timer.clearTimeout(first);
        // The loop exits as soon as anything fires. It waits at most about two seconds, well past
        // the 50 ms delay.
        for (int i = 0; i < 100 && fired.isEmpty(); i++) {
            Thread.sleep(20);
        }

        assertEquals(Collections.singletonList("second"), fired);
    }

    /** A page's timer callback: JavaScript does not run here, so the call itself is recorded. */
    private static V8Function recording(V8 v8, String name, List<String> calls) {
        // The override records the name instead of running JavaScript. The list is synchronized
        // because the timer may make the call from another thread.
        return new V8Function(v8) {
            @Override
            public Object call(V8Object receiver, V8Array parameters) {
                calls.add(name);
                return null;
            }
        };
    }
}
