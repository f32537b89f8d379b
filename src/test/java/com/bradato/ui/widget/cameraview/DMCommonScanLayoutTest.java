/*
 * Exercises DMCommonScanLayout under Robolectric. switchedIn builds an activity holding the
 * layout, calls initScan then switchIn, and idles the main looper so the camera is open before a
 * test looks at mScanManager. Each camera test ends with switchOut and another idle. Listeners are
 * dynamic proxies of HandleCameraResult that copy what they get into a String array, and the last
 * test calls BitmapUtil.processImage directly with a small JPEG.
 */
package com.bradato.ui.widget.cameraview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.bradato.ui.as.tool.HandleCameraResult;
import com.bradato.ui.as.tool.bitmaputils.BitmapUtil;
import com.bradato.ui.as.tool.bitmaputils.ReturnType;
import com.bradato.ui.widget.ScanType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DMCommonScanLayoutTest {

    @Test
    public void scanLayerOpensTheCameraSwitchesTheTorchAndReleasesIt() {
        DMCommonScanLayout layout = switchedIn();

        assertNotNull(layout.mScanManager.getCamera());
        assertFalse(layout.mScanManager.isTorchOn());
        layout.mScanManager.setTorchOn(true);
        // The torch state reads back as set.
        assertTrue(layout.mScanManager.isTorchOn());

        layout.switchOut();
        // Work that switchOut posts to the main looper runs before the camera is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(layout.mScanManager.getCamera());
    }

    @Test
    public void cameraReadyLeavesTheZoomAtZero() {
        DMCommonScanLayout layout = switchedIn();

        assertEquals(0, layout.mScanManager.getCamera().getParameters().getZoom());
        layout.switchOut();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A code scanned after a recording started still reaches the layout's listener. */
    @Test
    public void codeScannedAfterARecordingReachesTheScanListener() {
        DMCommonScanLayout layout = switchedIn();
        String[] answer = new String[1];
        layout.setHandleScanResult(recorder(answer));
        // The recording gets its own recorder, so only the scan listener can fill answer.
        layout.startRecord(0, "clips", recorder(new String[1]));
        MultiMaScanResult scan = new MultiMaScanResult();
        scan.maScanResults = new MaScanResult[]{new MaScanResult()};
        scan.maScanResults[0].text = "6901234567892";

        ((MaScanCallback) layout.mScanManager.makeScanResultCallback(ScanType.SCAN_MA)).onResultMa(scan);
        // The result reaches the listener through the main looper, so the looper is idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6901234567892", answer[0]);
        layout.switchOut();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener keeping the text of the scan result it gets. */
    private static HandleCameraResult recorder(String[] answer) {
        return (HandleCameraResult) Proxy.newProxyInstance(HandleCameraResult.class.getClassLoader(),
                new Class<?>[]{HandleCameraResult.class}, (proxy, method, args) -> {
                    // Only handleResult is recorded; its first argument is the scan text.
                    if (method.getName().equals("handleResult")) answer[0] = (String) args[0];
                    return null;
                });
    }

    /** A capture kept inside the app (return type 2) lands in the app's files, under the name asked for. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureKeptInsideTheAppIsSavedUnderItsNameInTheAppsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Native graphics mode lets compress write real JPEG bytes for a 40×30 bitmap.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String[] answer = new String[2];
        HandleCameraResult result = (HandleCameraResult) Proxy.newProxyInstance(HandleCameraResult.class.getClassLoader(),
                new Class<?>[]{HandleCameraResult.class}, (proxy, method, args) -> {
                    // Records whichever callback method fires and its first argument.
                    answer[0] = method.getName();
                    answer[1] = (String) args[0];
                    return null;
                });

        BitmapUtil.processImage(app, jpeg.toByteArray(), 0, "shots", ReturnType.SaveInteralAndReturnFile, "shelf", result);

        // A saved picture comes back through handleResultPictureUrlAndCode as a URI string.
        assertEquals("handleResultPictureUrlAndCode", answer[0]);
        File saved = new File(Uri.parse(answer[1]).getPath());
        assertTrue(saved.isFile());
        // The folder argument becomes a subdirectory of filesDir.
        assertEquals(new File(app.getFilesDir(), "shots"), saved.getParentFile());
        // The file is named IMG_, then the given name and an underscore; the name itself is the
        // failure message.
        assertTrue(saved.getName(), saved.getName().startsWith("IMG_shelf_"));
    }

    /** The scan layer in an activity, switched in and its camera ready. */
    private static DMCommonScanLayout switchedIn() {
        // setup takes the activity through create, start and resume.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DMCommonScanLayout layout = new DMCommonScanLayout(activity);
        activity.setContentView(layout);
        layout.initScan();
        layout.switchIn();
        // Lets the work posted by switchIn finish, so the camera is ready on return.
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }
}
