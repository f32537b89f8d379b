package com.priberix.partner.framework.page.rn.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.priberix.partner.framework.page.rn.JsCall;
import com.priberix.partner.framework.page.rn.RnBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "SuperRNMap": the distance between two points a bundle asks the map module for. */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

    @Test
    public void distanceBetweenPoints() throws Exception {
        RnBridge bridge = new RnBridge();
        MapManager map = bridge.module("SuperRNMap");
        // Only the latitude changes, by 0.01°. One degree of meridian is about 111.2 km, so the
        // distance is about 1112 m, checked to within 1 m.
        WritableMap meridian = Arguments.createMap();   // one hundredth of a degree north
        meridian.putString("slat", "39.90");
        meridian.putString("slng", "116.40");
        meridian.putString("elat", "39.91");
        meridian.putString("elng", "116.40");
        JsCall metres = new JsCall();
        map.calculateDistance(meridian, metres);
        assertEquals(1112f, (Float) metres.args[0], 1f);

        // An empty coordinate answers with a single null instead of throwing.
        meridian.putString("elat", "");
        JsCall invalid = new JsCall();
        map.calculateDistance(meridian, invalid);
        assertArrayEquals(new Object[]{null}, invalid.args);
        bridge.close();
    }
}
