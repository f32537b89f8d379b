/*
 * Covers RNTaskModule's named tasks, which send messages to the open MessagePage under the task's
 * name. Each message records the task name and content whose name field is also the task name.
 * Tasks run on real time, so the tests sleep and then call bridge.idle() to run the main looper,
 * which lets queued messages reach the page. addTask takes name, repeatCnt and repeatInterval, and
 * cancelTask stops a task by name.
 */
package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** "RNTaskModule": a named repeating task messages the open pages under its name until the bundle cancels it. */
@RunWith(RobolectricTestRunner.class)
public class RNTaskModuleTest {

    @Test
    public void addTaskThenCancelTask() throws Exception {
        RnBridge bridge = new RnBridge();
        RnBridge.MessagePage page = bridge.openMessagePage();
        RNTaskModule tasks = bridge.module("RNTaskModule");
        WritableMap config = Arguments.createMap();
        config.putString("name", "uploadQueue");
        // A repeatCnt of 0 keeps the task running until cancelTask.
        config.putDouble("repeatCnt", 0);     // until cancelled
        // The interval is given here as a string; the other test passes a number.
        config.putString("repeatInterval", "1");
        tasks.addTask(config);
        // Polls up to 50 times at 100 ms, about 5 s, and stops at the first message, which arrives
        // without waiting for an interval.
        for (int i = 0; i < 50 && page.messages.isEmpty(); i++) {   // no delay: the first run is at once
            Thread.sleep(100);
            bridge.idle();
        }
        // The first element is the name handed to sendMessages, which is the task's name.
        assertEquals("uploadQueue", page.messages.get(0)[0]);
        assertEquals("uploadQueue", ((ReadableMap) page.messages.get(0)[1]).getString("name"));

        WritableMap cancel = Arguments.createMap();
        cancel.putString("name", "uploadQueue");
        tasks.cancelTask(cancel);
        page.messages.clear();
        // 1.5 s covers more than one 1 s interval, so a task still running would have sent at
        // least once more.
        Thread.sleep(1500);
        bridge.idle();
        assertTrue(page.messages.isEmpty());
        bridge.close();
    }

    /** A task without repeatInterval runs once; repeatCnt 3 every 1 s runs three times. */
    @Test
    public void taskRunsOnceWithoutRepeatAndRepeatCntTimes() throws Exception {
        RnBridge bridge = new RnBridge();
        RnBridge.MessagePage page = bridge.openMessagePage();
        RNTaskModule tasks = bridge.module("RNTaskModule");
        WritableMap once = Arguments.createMap();
        once.putString("name", "once");
        tasks.addTask(once);
        WritableMap thrice = Arguments.createMap();
        thrice.putString("name", "thrice");
        thrice.putDouble("repeatCnt", 3);
        thrice.putDouble("repeatInterval", 1);
        tasks.addTask(thrice);
        // The 3.5 s window includes the 3 s slot of a fourth run, so seeing exactly three shows
        // that repeatCnt stops the task, not the end of the wait.
        for (int i = 0; i < 35; i++) {   // runs at 0, 1 and 2 s; a fourth would come at 3 s
            Thread.sleep(100);
            bridge.idle();
        }
        List<Object> names = new ArrayList<>();
        for (Object[] message : page.messages) {
            names.add(message[0]);
        }
        // Without repeatInterval the task runs once, however long the loop idles.
        assertEquals(1, Collections.frequency(names, "once"));
        assertEquals(3, Collections.frequency(names, "thrice"));
        bridge.close();
    }
}
