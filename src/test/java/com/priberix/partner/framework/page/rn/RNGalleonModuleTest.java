/*
 * Drives the galleon module obtained through RnBridge. The storage test shows that get answers the
 * callback with null first and the value second, and that after remove it answers an empty string,
 * not null. The navigation test opens a MessagePage, forwards to a second one with a context map,
 * then sets and reads a page context and goes back one page. After each navigation call it runs
 * settle(), because page changes happen on the main looper and getTopPage would otherwise still
 * return the old page.
 */
package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.priberix.gabridge.page.Page;
import com.priberix.garouter.navigator.GANavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "galleon": what a bundle stores it reads back through the callback (error first, value second);
 * it opens pages with a context and goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class RNGalleonModuleTest {

    @Test
    public void setThenGetThenRemove() throws Exception {
        RnBridge bridge = new RnBridge();
        RNGalleonModule galleon = bridge.module("galleon");
        galleon.set("pc.lastTab", "achievement");
        JsCall got = new JsCall();
        galleon.get("pc.lastTab", got);
        // A stored value comes back in the second callback slot.
        assertArrayEquals(new Object[]{null, "achievement"}, got.args);

        galleon.remove("pc.lastTab");
        galleon.get("pc.lastTab", got);
        // The same callback object is reused; its args are overwritten by the second get.
        assertArrayEquals(new Object[]{null, ""}, got.args);
        bridge.close();
    }

    @Test
    public void forwardWithContextThenBackward() throws Exception {
        RnBridge bridge = new RnBridge();
        RnBridge.MessagePage list = bridge.openMessagePage();
        RNGalleonModule galleon = bridge.module("galleon");
        WritableMap context = Arguments.createMap();
        context.putString("orderId", "O-7");
        // The URL names the same page type, so the assertNotSame below shows that a new instance
        // was pushed, not the open one reused.
        galleon.forward("app://MessagePage?from=list", context);
        bridge.settle();
        Page detail = (Page) GANavigator.rootNavigator.getTopPage();
        assertNotSame(list, detail);
        // Keys of the context map become the new page's context params.
        assertEquals("O-7", detail.getPageContextsParams().get("orderId"));

        WritableMap step = Arguments.createMap();
        step.putString("step", "confirm");
        galleon.setContext(step);
        JsCall got = new JsCall();
        galleon.getContext(got);
        // setContext followed by getContext returns the map just set, in the callback's second
        // slot.
        assertEquals("confirm", ((ReadableMap) got.args[1]).getString("step"));

        // Going back one page with null for both remaining arguments must still pop the detail
        // page.
        galleon.backward(1, null, null);
        bridge.settle();
        // assertSame checks that the original page instance is on top again, not a new copy of it.
        assertSame(list, GANavigator.rootNavigator.getTopPage());
        bridge.close();
    }
}
