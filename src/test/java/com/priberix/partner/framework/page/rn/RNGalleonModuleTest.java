package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "galleon" storage: what a bundle sets it reads back through the callback (error first, value second). */
@RunWith(RobolectricTestRunner.class)
public class RNGalleonModuleTest {

    @Test
    public void setThenGetThenRemove() throws Exception {
        RnBridge bridge = new RnBridge();
        RNGalleonModule galleon = bridge.module("galleon");
        galleon.set("pc.lastTab", "achievement");
        JsCall got = new JsCall();
        galleon.get("pc.lastTab", got);
        assertArrayEquals(new Object[]{null, "achievement"}, got.args);

        galleon.remove("pc.lastTab");
        galleon.get("pc.lastTab", got);
        assertArrayEquals(new Object[]{null, ""}, got.args);
        bridge.close();
    }
}
