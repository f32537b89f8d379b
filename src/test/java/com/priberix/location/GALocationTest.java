/*
 * Runs GALocation on AmapLocation against Robolectric's LocationManager. With permission and GPS
 * enabled, it keeps handing a GPS fix to every registered location listener until the recorder
 * gets a result. It then checks the coordinates and that getCurrentLocation matches them. Without
 * permission, a one-shot request must report NO_LOCATION_PERMISSIONS_CODE exactly once. The
 * recorder puts results and error codes into one list, so the type of the first entry shows which
 * callback fired.
 */
package com.priberix.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.priberix.location.common.bean.GALocationResult;
import com.priberix.location.common.listener.OnLocatedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GALocationTest {

    /**
     * Holds GALocationResult objects and Integer error codes together, in callback order.
     */
    private final List<Object> results = new ArrayList<>();

    private final OnLocatedListener recorder = new OnLocatedListener() {
        @Override
        public void onLocated(GALocationResult location) {
            results.add(location);
        }

        @Override
        public void onError(int errCode, String errInfo) {
            results.add(errCode);
        }
    };

    /** A GPS fix as a device reports it (satellites, altitude and speed, so AMap takes it as real). */
    private static Location gpsFix(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(5f);
        loc.setAltitude(35);
        loc.setSpeed(1f);
        loc.setBearing(90f);
        // Both the wall clock and the elapsed-realtime stamp are set to now, so the fix is
        // current.
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        loc.setExtras(extras);
        return loc;
    }

    @Test
    public void gpsFixFromLocationManagerReachesListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted, so neither permission check can fail.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled in the shadow before listeners are registered for it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GALocation gaLocation = new GALocation();
        gaLocation.init(app, new AmapLocation());
        // listen registers a continuing listener, which start then activates.
        gaLocation.listen(recorder).start();
        // The fix goes to the listener AMap registered with the LocationManager, on the main thread.
        // AMap starts its GPS request on its own thread: wait for it in real time.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            // Listeners are read fresh each round, since AMap may not have registered any yet. The
            // loop runs at most 100 rounds.
            for (LocationListener listener : shadowOf(lm).getLocationUpdateListeners()) {
                listener.onLocationChanged(gpsFix(48.8584, 2.2945));
            }
            // Advances the looper clock by a second, so delayed main-thread tasks also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // Stopped and destroyed before the assertions, so no further fixes can change the list.
        gaLocation.forceStop();
        gaLocation.onDestory();

        assertTrue(results.get(0) instanceof GALocationResult);
        GALocationResult result = (GALocationResult) results.get(0);
        // Checked to 1e-6 degrees against the fix that was sent.
        assertEquals(48.8584, result.getLatitude(), 1e-6);
        assertEquals(2.2945, result.getLongitude(), 1e-6);
        assertEquals(result.getLatitude(), gaLocation.getCurrentLocation().getLatitude(), 1e-9);
    }

    @Test
    public void withoutPermissionOneShotListenerGetsError12() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GALocation gaLocation = new GALocation();
        gaLocation.init(app, new AmapLocation());
        // loopOnce asks for a single fix; without permission it must fail at once.
        gaLocation.loopOnce(recorder).start();
        gaLocation.onDestory();

        // Exactly one entry, so the error was reported once and no location followed it.
        assertEquals(1, results.size());
        assertEquals(ILocation.NO_LOCATION_PERMISSIONS_CODE, results.get(0));
    }
}
