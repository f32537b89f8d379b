/*
 * Checks PermissionHelper's request-and-report cycle and the UtilsKt permission filters on a
 * FragmentActivity. requestAndAnswer asks through a fresh helper and confirms the activity's last
 * system request carries exactly the asked permissions. It then feeds the given grant results back
 * through onRequestPermissionsResult under that request's code. The listener stores its
 * PermissionResult array in received, one entry per permission, which the tests inspect.
 */
package com.priberix.wms.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    private FragmentActivity activity;
    /**
     * Null until a listener runs. It is reset on each request so an earlier answer cannot pass a
     * later check.
     */
    private PermissionResult[] received;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Asks through the helper, then answers the system dialog with the given grant results. */
    private void requestAndAnswer(String[] permissions, int... grantResults) {
        received = null;
        PermissionHelper helper = new PermissionHelper(activity);
        helper.setPermissionListener(result -> received = result);
        helper.requestPermissions(permissions);
        // The test does not know the helper's request code, so it reads the code from the shadow's
        // record and echoes it back.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        // Grant results pair with permissions by position. In the second test, CAMERA is granted
        // and ACCESS_FINE_LOCATION is denied.
        activity.onRequestPermissionsResult(request.requestCode, permissions, grantResults);
    }

    @Test
    public void grantedPermissionIsReported() {
        requestAndAnswer(new String[]{Manifest.permission.CAMERA}, PackageManager.PERMISSION_GRANTED);

        assertEquals(1, received.length);
        assertEquals(Manifest.permission.CAMERA, received[0].getPermission());
        assertTrue(received[0].getGranted());
        assertFalse(received[0].isDeniedAndNeverAsk());
    }

    @Test
    public void refusedPermissionIsReportedPerPermission() {
        requestAndAnswer(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);

        assertEquals(2, received.length);
        for (PermissionResult result : received) {
            // Results are matched by permission name, so their order in the array does not matter.
            boolean camera = result.getPermission().equals(Manifest.permission.CAMERA);
            assertEquals(camera, result.getGranted());
            // Refused with no rationale to show: taken as "don't ask again".
            assertEquals(!camera, result.isDeniedAndNeverAsk());
        }
    }

    @Test
    public void onlyMissingPermissionsAreLeftToAsk() {
        // Granting CAMERA first leaves RECORD_AUDIO as the only permission still missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, UtilsKt.filterNoPermission(activity, both));
        assertFalse(UtilsKt.hasAllPermission(activity, both));
        // With an empty array nothing is missing, so hasAllPermission answers true.
        assertTrue(UtilsKt.hasAllPermission(activity, new String[0]));
        // Nothing was requested in this test, so the listener never ran.
        assertNull(received);
    }
}
