/*
 * Robolectric tests for the image picking, cropping and photo-taking entry points. Each test
 * starts from a plain host activity or from the application, builds the activity the call
 * launched, and drives its views. setUp puts three images into one DCIM folder of a fake media
 * store; the grid lists them c, b, a, placed after the camera tile when that tile is shown. Native
 * graphics mode gives cropped and compressed bitmaps real sizes that can be decoded and measured.
 * Several tests start the result variable at a non-null value, so a null result proves the
 * callback passed null.
 */
package com.priberix.media.picker.image

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.recyclerview.widget.RecyclerView
import com.priberix.handle.task.config.ProcessModel
import com.priberix.media.picker.FakeMediaStore
import com.priberix.media.picker.PickerTestSupport.addImage
import com.priberix.media.picker.PickerTestSupport.idleUntil
import com.priberix.media.picker.PickerTestSupport.itemView
import com.priberix.media.picker.PickerTestSupport.startNext
import com.priberix.media.picker.R
import com.priberix.media.picker.config.impl.CropImageConfigImpl
import com.priberix.media.picker.config.impl.ImagePickConfig
import com.priberix.media.picker.image.activity.GACropImageActivity
import com.priberix.media.picker.image.activity.GAImagePickerActivity
import com.priberix.media.picker.image.extend.imageCrop
import com.priberix.media.picker.image.extend.imagePick
import com.priberix.media.picker.image.extend.imagePick2Base64
import com.priberix.media.picker.image.extend.takePhoto
import com.priberix.media.picker.camera.GATakePhotoAgencyActivity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.provider.MediaStore
import com.priberix.media.picker.model.GAMediaModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePickTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var host: Activity
    private lateinit var files: List<File>

    @Before
    fun setUp() {
        FakeMediaStore.install()
        val dir = tmp.newFolder("DCIM")
        files = listOf(addImage(dir, "c.png", 3), addImage(dir, "b.png", 2), addImage(dir, "a.png", 1))
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun grantStorage() {
        // Without this grant the picker asks for the permission, as the refusal test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * items is the grid's expected count: three images, or four when the camera tile leads.
     * Waiting for it means every position is bound before a test taps.
     */
    private fun openPicker(items: Int = 3): Pair<GAImagePickerActivity, RecyclerView> {
        val picker = startNext(host, GAImagePickerActivity::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.rippleImageRV)
        idleUntil { (grid.adapter?.itemCount ?: 0) == items }
        return picker to grid
    }

    private fun check(grid: RecyclerView, position: Int) {
        // Taps the item's check area, which selects it; in the crop flow a tap on the item itself
        // opens the crop screen instead.
        itemView(grid, position).findViewById<android.view.View>(R.id.imageItemCheckLayout).performClick()
    }

    @Test
    fun picksTwoImagesInTheOrderTapped() {
        grantStorage()
        var picked: List<GAMediaModel>? = null
        host.imagePick(ImagePickConfig.Builder().setCount(9).setShowCamera(false).build()) { picked = it }
        val (picker, grid) = openPicker()

        check(grid, 2)
        check(grid, 0)
        // The right toolbar title confirms the selection.
        picker.findViewById<android.view.View>(R.id.toolbarRightTitle).performClick()

        // Results follow tap order: position 2 (a.png), then position 0 (c.png).
        assertEquals(listOf(files[2].absolutePath, files[0].absolutePath), picked!!.map { it.path })
        assertTrue(picker.isFinishing)
    }

    @Test
    fun countLimitAndNothingPicked() {
        grantStorage()
        var picked: List<GAMediaModel>? = null
        host.imagePick(ImagePickConfig.Builder().setCount(1).setShowCamera(false).build()) { picked = it }
        val (picker, grid) = openPicker()

        picker.findViewById<android.view.View>(R.id.toolbarRightTitle).performClick()
        // Confirming with nothing selected does nothing, and the picker stays open.
        assertFalse(picker.isFinishing)

        check(grid, 0)
        check(grid, 1)
        // The left toolbar title cancels: the picker closes and the callback is never called, even
        // with an item checked.
        picker.findViewById<android.view.View>(R.id.toolbarLeftTitle).performClick()
        assertTrue(picker.isFinishing)
        assertNull(picked)
    }

    /** The count overload from the application context: the picker opens in a new task. */
    @Test
    fun countPickFromTheApplicationContextOpensThePicker() {
        val app = RuntimeEnvironment.getApplication()
        app.imagePick(1) {}
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(GAImagePickerActivity::class.java.name, intent.component!!.className)
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun storagePermissionRefusedClosesThePicker() {
        var picked: List<GAMediaModel>? = null
        host.imagePick(ImagePickConfig.Builder().build()) { picked = it }
        val picker = startNext(host, GAImagePickerActivity::class.java)

        // With no storage grant here, the picker's permission request is recorded by the shadow
        // and answered below with a denial.
        val request = shadowOf(picker).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0])
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(picker.isFinishing)
        assertNull(picked)
    }

    /** OSPersonalInfoPage's avatar: a local photo cropped to 500x500. */
    @Test
    fun cropsToTheConfiguredOutputSize() {
        var cropped: File? = null
        var called = false
        imageCrop(host, files[0].absolutePath, CropImageConfigImpl(aspectX = 500, aspectY = 500, outputX = 500, outputY = 500)) {
            called = true
            cropped = it
        }
        val crop = startNext(host, GACropImageActivity::class.java)
        crop.findViewById<android.view.View>(R.id.toolbarRightTitle).performClick()

        assertTrue(called)
        // Decoding the written file checks the output size, not just that some file came back.
        val bitmap = BitmapFactory.decodeFile(cropped!!.absolutePath)
        assertEquals(500, bitmap.width)
        assertEquals(500, bitmap.height)
    }

    @Test
    fun unreadableImageCannotBeCropped() {
        var called = false
        // Starts non-null so that the null assertion shows the callback really passed null.
        var cropped: File? = File("x")
        // A path in the temporary folder that was never created.
        imageCrop(host, File(tmp.root, "gone.jpg").absolutePath, CropImageConfigImpl()) {
            called = true
            cropped = it
        }
        val crop = startNext(host, GACropImageActivity::class.java)
        // The crop screen closes itself at once, without any tap.
        assertTrue(crop.isFinishing)
        assertTrue(called)
        assertNull(cropped)
    }

    /** imagePick2Base64: the picked image is compressed, then read into base64. */
    @Test
    fun pickedImageComesBackAsBase64OfItsCompressedFile() {
        grantStorage()
        var models: List<ProcessModel>? = null
        // One image, returned as a ProcessModel whose target path holds base64 text.
        host.imagePick2Base64(1) { models = it }
        // the camera tile comes first
        val (picker, grid) = openPicker(4)
        // Position 2 is b.png, the second image after the camera tile.
        check(grid, 2)
        picker.findViewById<android.view.View>(R.id.toolbarRightTitle).performClick()
        // Compression and encoding finish asynchronously, so the test waits for the callback.
        idleUntil { models != null }

        val bytes = Base64.decode(models!!.single().getTargetPath(), Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertNotNull(bitmap)
        // A width of 300 shows that the base64 holds the compressed image.
        assertEquals(300, bitmap.width)
    }

    /** imagePick2Base64 from the application context: the picker opens in a new task and the base64 comes back. */
    @Test
    fun base64PickFromTheApplicationContext() {
        grantStorage()
        val app = RuntimeEnvironment.getApplication()
        var models: List<ProcessModel>? = null
        app.imagePick2Base64(1) { models = it }
        // The picker is built from the intent recorded on the application's shadow.
        val picker = Robolectric.buildActivity(GAImagePickerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rippleImageRV)
        idleUntil { (grid.adapter?.itemCount ?: 0) == 4 }
        check(grid, 2)
        picker.findViewById<android.view.View>(R.id.toolbarRightTitle).performClick()
        idleUntil { models != null }
        assertEquals(1, models!!.size)
    }

    /** H5 takePhoto: the camera app writes through the file provider's uri; the photo file comes back. */
    @Test
    fun takenPhotoComesBackAsFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Registers an app that answers ACTION_IMAGE_CAPTURE, so the capture intent can resolve.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        var photo: File? = null
        host.takePhoto { photo = it }
        val agency = startNext(host, GATakePhotoAgencyActivity::class.java)

        // The agency activity launches the capture for a result, with an output uri in its extras.
        val capture = shadowOf(agency).nextStartedActivityForResult
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output uri comes from the app's file provider, whose authority is checked here.
        assertEquals("com.priberix.wm.os.GAMediaPickProvider", output.authority)
        // Writes the image bytes through the content resolver, as a camera app would.
        agency.contentResolver.openOutputStream(output)!!.use { it.write(files[0].readBytes()) }
        // Delivers RESULT_OK for the capture intent; the callback then gets a file with exactly
        // those bytes.
        shadowOf(agency).receiveResult(capture.intent, Activity.RESULT_OK, null)

        assertArrayEquals(files[0].readBytes(), photo!!.readBytes())
        assertTrue(agency.isFinishing)
    }

    @Test
    fun cancelledCameraGivesNoPhoto() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        var called = false
        // Starts non-null for the same reason as in the unreadable-image test.
        var photo: File? = File("x")
        host.takePhoto { called = true; photo = it }
        val agency = startNext(host, GATakePhotoAgencyActivity::class.java)
        // RESULT_CANCELED must still call back, with a null photo.
        shadowOf(agency).receiveResult(shadowOf(agency).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

        assertTrue(called)
        assertNull(photo)
    }

    /** OSPersonalInfoPage.choosePhoto: pick one image from the album, crop it, get the crop. */
    @Test
    fun picksThenCropsFromTheAlbum() {
        grantStorage()
        var cropped: File? = null
        // Without a path, imageCrop opens the picker first, with the camera tile leading the grid.
        imageCrop(host, CropImageConfigImpl(aspectX = 500, aspectY = 500, outputX = 200, outputY = 200)) { cropped = it }
        val (picker, grid) = openPicker(4)
        // In this flow there is no confirm button; tapping an image opens the crop screen
        // directly.
        assertEquals(View.GONE, picker.findViewById<View>(R.id.toolbarRightTitle).visibility)

        // Position 1 is the first image after the camera tile.
        itemView(grid, 1).performClick()
        val crop = startNext(picker, GACropImageActivity::class.java)
        crop.findViewById<View>(R.id.toolbarRightTitle).performClick()

        // Output 200x200 in the config gives a file 200 pixels wide.
        assertEquals(200, BitmapFactory.decodeFile(cropped!!.absolutePath).width)
    }

    /** A crop cancelled back to the album, then another image picked and cropped: that crop comes back. */
    @Test
    fun cropCancelledBackToTheAlbumThenCroppedAgain() {
        grantStorage()
        var cropped: File? = null
        imageCrop(host, CropImageConfigImpl(aspectX = 500, aspectY = 500, outputX = 200, outputY = 200)) { cropped = it }
        val (picker, grid) = openPicker(4)
        itemView(grid, 1).performClick()
        val first = startNext(picker, GACropImageActivity::class.java)
        // Records the picker as the calling activity, as if the crop had been started from it for
        // a result.
        shadowOf(first).setCallingActivity(picker.componentName)
        // The left title cancels this crop, back to the picker, which is still open.
        first.findViewById<View>(R.id.toolbarLeftTitle).performClick()

        // Another image is tapped in the same picker grid.
        itemView(grid, 2).performClick()
        val second = startNext(picker, GACropImageActivity::class.java)
        shadowOf(second).setCallingActivity(picker.componentName)
        second.findViewById<View>(R.id.toolbarRightTitle).performClick()
        // The callback receives the second crop, sized by the config.
        assertEquals(200, BitmapFactory.decodeFile(cropped!!.absolutePath).width)
    }
}
