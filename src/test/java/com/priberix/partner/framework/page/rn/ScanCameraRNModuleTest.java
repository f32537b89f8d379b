/*
 * Exercises two promise-based methods of the scan module through an RnBridge: compressing a
 * media-store image to a target size, and choosing a camera picture size inside a pixel range. The
 * first writes a PNG, registers it in a fake media store and polls the bridge until the promise
 * settles. The second opens the scan page through the navigator so the module has a camera, then
 * reads the picture size set on it. NATIVE graphics mode makes Bitmap encode and decode real
 * pixels, which the width and byte checks need.
 */
package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.util.Base64;

import com.bradato.ui.widget.cameraview.DMCommonScanLayout;
import com.facebook.react.bridge.ReadableArray;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.media.picker.FakeMediaStore;
import com.priberix.partner.framework.page.scan.ScanCameraRNModule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Random;

/** "ScanCameraRNModule": the image compression and the camera picture a bundle calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCameraRNModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 1600x1200 grainy photo from the media store, target size 200 (KB): 400x300, at most 200 KB. */
    @Test
    public void scanImageCompressionGivesTheTargetSizeInKilobytes() throws Exception {
        int w = 1600, h = 1200;
        int[] pixels = new int[w * h];
        // Fixed seed: the same image every run, so the encoded byte count is repeatable.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            int n = random.nextInt(128);
            // Opaque with blue 0x80, red following the column and green following the row, each
            // averaged with noise from 0 to 127 so the JPEG cannot shrink far below the limit; for
            // i = 800 (row 0, column 800) red is (800*255/1600 + n)/2 = (127 + n)/2.
            pixels[i] = 0xFF000080 | (i % w * 255 / w + n) / 2 << 16 | (i / w * 255 / h + n) / 2 << 8;
        }
        File photo = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Installed before the row is added; the row's DATA column holds the PNG's file path,
        // which the content URI leads to.
        FakeMediaStore.Companion.install();
        FakeMediaStore.Companion.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Collections.singletonMap(MediaStore.Images.ImageColumns.DATA, photo.getAbsolutePath()));
        RnBridge bridge = new RnBridge();
        ScanCameraRNModule scan = bridge.module("ScanCameraRNModule");
        JsCall call = JsCall.promise();
        // Target 200 KB; the URI with id 1 points at the row added above.
        scan.scanImageCompression(200, MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", "", 3, call.asPromise());
        // Polls at most 200 times at 50 ms, about 10 seconds, running the bridge's queued work
        // each time until the promise has arguments.
        for (int i = 0; i < 200 && call.args == null; i++) {
            Thread.sleep(50);
            bridge.idle();
        }
        bridge.close();

        // The resolved value is an array whose index 1 holds the JPEG as Base64.
        byte[] jpeg = Base64.decode(((ReadableArray) call.args[0]).getString(1), Base64.DEFAULT);
        // 1600 down to 400 is a quarter per side; the byte limit is 200*1024 = 204800, and the
        // message shows the actual count on failure.
        assertEquals(400, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertTrue(jpeg.length + " bytes", jpeg.length <= 200 * 1024);
    }

    /** A picture for 100000 to 400000 pixels: the camera takes it at 640x480, the one supported size in that range. */
    @Test
    public void pictureForAResolutionRangeTakesASizeInThatRange() throws Exception {
        RnBridge bridge = new RnBridge();
        // Granted before the scan page opens, since the page needs the camera.
        shadowOf(bridge.app.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCameraRNModule scan = bridge.module("ScanCameraRNModule");
        // settle lets the page build its layout and open its camera before the field is read.
        GANavigator.rootNavigator.forward("scan://" + RnBridge.BUNDLE + "/Home");
        bridge.settle();
        // mScanLayout is private to the page, so it is read by reflection.
        DMCommonScanLayout layout = ReflectionHelpers.getField(GANavigator.rootNavigator.getTopPage(), "mScanLayout");
        Camera camera = layout.mScanManager.getCamera();

        // 100000 and 400000 bound the picture's pixel count; the promise is not awaited, since the
        // test reads the size set on the camera.
        scan.scanPictureForResRange(0, 100000, 400000, 1, "shots", "shelf", JsCall.promise().asPromise());
        Camera.Size size = camera.getParameters().getPictureSize();
        bridge.close();
        // 640*480 = 307200 lies between 100000 and 400000, and the test expects it to be the only
        // supported size there.
        assertEquals(640 * 480, size.width * size.height);
    }
}
