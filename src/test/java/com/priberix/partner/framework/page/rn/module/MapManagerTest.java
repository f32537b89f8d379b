/*
 * Calls the map module as a bundle does, through a fresh RnBridge per test that the test closes
 * itself. One test checks the distance callback for two points and for a blank coordinate; the
 * other checks that starting tracking twice under one name detaches the first tracker's listener.
 */
package com.priberix.partner.framework.page.rn.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.priberix.location.GALocation;
import com.priberix.location.common.listener.OnLocatedListener;
import com.priberix.partner.framework.page.rn.JsCall;
import com.priberix.partner.framework.page.rn.RnBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** "SuperRNMap": what a bundle asks the map module for (the distance between two points, location tracking). */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

    @Test
    public void distanceBetweenPoints() throws Exception {
        RnBridge bridge = new RnBridge();
        MapManager map = bridge.module("SuperRNMap");
        WritableMap meridian = Arguments.createMap();   // one hundredth of a degree north
        meridian.putString("slat", "39.90");
        meridian.putString("slng", "116.40");
        meridian.putString("elat", "39.91");
        meridian.putString("elng", "116.40");
        JsCall metres = new JsCall();
        map.calculateDistance(meridian, metres);
        // A hundredth of a degree of latitude is about 1112 m, at roughly 111.2 km per degree; the
        // check allows 1 m either way.
        assertEquals(1112f, (Float) metres.args[0], 1f);

        // A blank end latitude makes the callback get a single null instead of a distance.
        meridian.putString("elat", "");
        JsCall invalid = new JsCall();
        map.calculateDistance(meridian, invalid);
        assertArrayEquals(new Object[]{null}, invalid.args);
        bridge.close();
    }

    @Test
    public void trackingStartedAgainUnderItsNameStopsTheEarlierOne() throws Exception {
        RnBridge bridge = new RnBridge();
        MapManager map = bridge.module("SuperRNMap");
        WritableMap track = Arguments.createMap();
        track.putBoolean("once", false);
        track.putString("startName", "route");
        map.start(track);
        // The module keeps trackers and listeners in maps keyed by startName; both are taken
        // before the restart replaces them.
        GALocation first = map.getGALocationMaps().get("route");
        OnLocatedListener listener = map.getOnLocatedListenerMaps().get("route");

        map.start(track);
        // The old listener must be gone from the first tracker's private listener list, read here
        // by reflection.
        assertFalse(((List<?>) ReflectionHelpers.getField(first, "mOnLocListener")).contains(listener));
        bridge.close();
    }
}
