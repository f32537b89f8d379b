/*
 * Runs the ZBar scan page inside a real MainActivity start. setUp points the network layer at a
 * local backend, grants permissions, resets global state that other tests can leave behind, then
 * forwards to an opener page and to the scan page on top of it. Tests feed the page camera frames
 * through the shadow camera's preview callback or type a code into its input dialog. They then
 * check whether the page left the navigator and what the opener's pageContextsParams or the page
 * callback holds under scanMessage. tearDown undoes the activity, the navigator and the global
 * settings.
 */
package com.priberix.partner.framework.page.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.scan.zbar.ZBarScannerView;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.trackingreport.BuryPointApmManager;
import com.priberix.trackingreport.BuryPointManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import standin.BackendServer;

/**
 * The ZBar scan page opened by its app:// url: a code read by the camera or typed in closes it and
 * goes back to the page that opened it (the launch page's own timed jump may land on top meanwhile).
 */
@RunWith(RobolectricTestRunner.class)
public class CommonZBarScanPageTest {
    private static final String URL = "app://" + CommonZBarScanPage.class.getName();
    private BackendServer backend;
    private ActivityController<MainActivity> controller;
    private OpenerPage below;
    private CommonZBarScanPage page;

    /** The page that opens the scan page and takes its result. */
    public static class OpenerPage extends BasePage {
        public OpenerPage(Context context) {
            super(context);
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        // Set before the activity starts, so every request goes to this test's backend.
        NetMethod.setServerHost(backend.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Privacy consent is stored before the start; tearDown removes it again.
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
        BizInfoManager.Companion.getInstance().userInfoValue(null);
        // the tracking kit as the app starts it (not set up), whatever an earlier test left
        Field tracking = BuryPointApmManager.class.getDeclaredField("hasInitialized");
        tracking.setAccessible(true);
        // Written on the reporter that BuryPointManager holds.
        tracking.setBoolean(BuryPointManager.getInstance().getApmReporter(), false);
        // a navigator an earlier test left would take this start's pages
        if (GANavigator.rootNavigator != null) {
            GANavigator.exitNavigator();
        }
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.registAppPage(OpenerPage.class);
        GANavigator.getInstance().forward("app://OpenerPage");
        // Each forward is run on the main looper before the top page is read, so the casts see the
        // page just opened.
        ShadowLooper.idleMainLooper();
        below = (OpenerPage) GANavigator.getInstance().getTopPage();
        GANavigator.getInstance().forward(URL);
        ShadowLooper.idleMainLooper();
        page = (CommonZBarScanPage) GANavigator.getInstance().getTopPage();
    }

    @After
    public void tearDown() {
        // Activity first, then the navigator, then the globals set in setUp.
        controller.pause().stop().destroy();
        if (GANavigator.rootNavigator != null) {
            GANavigator.exitNavigator();
        }
        // MainActivity keeps its context statically; cleared so the next start does not see this
        // activity.
        MainActivity.mContext = null;
        GAStorage.getInstance().remove("app.privacy.agree.status");
        BizInfoManager.Companion.getInstance().isAgreeValue(false);
        NetMethod.setServerHost(null);
        backend.stop();
    }

    @Test
    public void torchAndACodeSeenByTheCameraGoingBackToThePageBelow() throws Exception {
        // the preview surface comes up, the camera shows frames
        SurfaceView preview = (SurfaceView) scanner().getChildAt(0);
        SurfaceHolder holder = preview.getHolder();
        // Called on each callback the fake holder has, as happens when the surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Frames must match the preview size the scanner set, since frame lays them out for that
        // width and height.
        Camera.Size size = camera().getParameters().getPreviewSize();
        // The flash button switches the torch on and sets its label to the turn-off text.
        page.findViewById(R.id.lay_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(page.getContext().getString(R.string.turn_off_light),
                ((TextView) page.findViewById(R.id.tv_flash)).getText().toString());

        // a frame with no code in it: the page stays and waits for the next frame
        cameraShadow().invokePreviewCallback(frame(null, size.width, size.height));
        ShadowLooper.idleMainLooper();
        assertTrue(GANavigator.allPages().contains(page));

        // The same kind of frame, now with a QR code of the text, closes the page.
        cameraShadow().invokePreviewCallback(frame("6901234567892", size.width, size.height));
        ShadowLooper.idleMainLooper();
        assertFalse(GANavigator.allPages().contains(page));
        // The code reaches the opener under the scanMessage key.
        assertEquals("6901234567892", below.pageContextsParams.get("scanMessage"));
    }

    @Test
    public void continuousScanHandsEachCodeToTheOpenerAndStaysOpen() throws Exception {
        // A one-slot array lets the lambda keep the callback's map.
        Map<String, String>[] got = new Map[1];
        page.setPageCallback(result -> got[0] = result);
        Field mode = CommonZBarScanPage.class.getDeclaredField("mScanMode");
        mode.setAccessible(true);
        // mScanMode is private, so continuous mode is set by reflection before the surface opens
        // the camera.
        mode.setInt(page, CommonZBarScanPage.SCAN_MODE_CONTINUE);
        SurfaceView preview = (SurfaceView) scanner().getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera.Size size = camera().getParameters().getPreviewSize();

        cameraShadow().invokePreviewCallback(frame("6901234567892", size.width, size.height));
        ShadowLooper.idleMainLooper();
        // In continuous mode the page stays on the navigator and the code goes to the page
        // callback instead.
        assertTrue(GANavigator.allPages().contains(page));
        assertEquals("6901234567892", got[0].get("scanMessage"));
    }

    @Test
    public void typedCodeGoesBackToThePageBelow() {
        page.findViewById(R.id.lay_input).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // nothing typed: the dialog stays
        dialog.findViewById(R.id.common_input_confirm).performClick();
        assertTrue(GANavigator.allPages().contains(page));

        ((EditText) dialog.findViewById(R.id.common_input_edit)).setText(" A-100 ");
        dialog.findViewById(R.id.common_input_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(GANavigator.allPages().contains(page));
        assertEquals("A-100", below.pageContextsParams.get("scanMessage"));
    }

    private ZBarScannerView scanner() {
        // The scanner is the first child of lay_container; its own first child is the preview
        // SurfaceView.
        return (ZBarScannerView) ((ViewGroup) page.findViewById(R.id.lay_container)).getChildAt(0);
    }

    /** The camera the scanner opened. */
    private Camera camera() throws Exception {
        // mCamera is private to the scanner.
        Field field = ZBarScannerView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(scanner());
    }

    private ShadowCamera cameraShadow() throws Exception {
        return shadowOf(camera());
    }

    /** An NV21 preview frame: white, with a QR code of the text in its middle (none for null). */
    private static byte[] frame(String text, int width, int height) throws Exception {
        byte[] data = new byte[width * height * 3 / 2];
        // Luma 255 is white and chroma 128 is neutral, so the frame is plain white.
        Arrays.fill(data, 0, width * height, (byte) 255);
        Arrays.fill(data, width * height, data.length, (byte) 128);
        if (text != null) {
            // The code's side is the shorter edge less 20, centred; for 640x480 that is side 460,
            // left 90, top 10.
            int side = Math.min(width, height) - 20;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only the luma plane is written: dark modules become 0 and the rest stay
                    // white.
                    if (code.get(x, y)) {
                        data[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return data;
    }
}
