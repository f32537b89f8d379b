package com.bradato.ui.widget.cameraview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DMCommonScanLayoutTest {

    @Test
    public void scanLayerOpensTheCameraSwitchesTheTorchAndReleasesIt() {
        DMCommonScanLayout layout = switchedIn();

        assertNotNull(layout.mScanManager.getCamera());
        assertFalse(layout.mScanManager.isTorchOn());
        layout.mScanManager.setTorchOn(true);
        assertTrue(layout.mScanManager.isTorchOn());

        layout.switchOut();
        // The camera is checked only after the main looper has run everything posted so far.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(layout.mScanManager.getCamera());
    }

    @Test
    public void cameraReadyLeavesTheZoomAtZero() {
        DMCommonScanLayout layout = switchedIn();

        // A camera that has just become ready must report zoom 0.
        assertEquals(0, layout.mScanManager.getCamera().getParameters().getZoom());
        // Switching out at the end releases the camera, as the first test checks.
        layout.switchOut();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scan layer in an activity, switched in and its camera ready. */
    private static DMCommonScanLayout switchedIn() {
        // setup takes the activity through create, start and resume.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DMCommonScanLayout layout = new DMCommonScanLayout(activity);
        activity.setContentView(layout);
        // initScan comes before switchIn, the same order as in the tests.
        layout.initScan();
        layout.switchIn();
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }
}
