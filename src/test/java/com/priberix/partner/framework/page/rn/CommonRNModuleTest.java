package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.ReadableMap;
import com.priberix.gastorage.GAStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "CommonRNModule": a bundle takes the app's request headers (with the signed-in user's token) for its own requests. */
@RunWith(RobolectricTestRunner.class)
public class CommonRNModuleTest {

    @Test
    public void getHeaderCarriesTokenAndSource() throws Exception {
        RnBridge bridge = new RnBridge();
        GAStorage.getInstance().set("user", "{\"token\":\"tk-81\"}");
        CommonRNModule common = bridge.module("CommonRNModule");
        JsCall header = new JsCall();
        common.getHeader(header);
        assertNull(header.args[0]);
        ReadableMap map = (ReadableMap) header.args[1];
        assertEquals("tk-81", map.getString("token"));
        assertEquals("rn", map.getString("OSRequestFrom"));
        assertEquals("ANDROID", map.getString("platform"));
        GAStorage.getInstance().remove("user");
        bridge.close();
    }
}
