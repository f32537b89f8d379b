/*
 * Seeds two videos and opens the video picker from a plain host activity. long.mp4 lasts 20,000 ms
 * and has added = 2, and short.mp4 lasts 5,000 ms with added = 1. Each has 1,000,000 bytes.
 * openPicker grants the permissions, starts the picker and waits for both rows. Two tests tap
 * items and confirm, checking the count limit and the duration limit. The other two answer the
 * permission request with a refusal or with empty arrays, and expect the picker to finish without
 * calling back.
 */
package com.priberix.media.picker.video

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.priberix.media.picker.FakeMediaStore
import com.priberix.media.picker.PickerTestSupport.idleUntil
import com.priberix.media.picker.PickerTestSupport.itemView
import com.priberix.media.picker.PickerTestSupport.startNext
import com.priberix.media.picker.R
import com.priberix.media.picker.config.impl.VideoPickConfig
import com.priberix.media.picker.model.GAMediaModel
import com.priberix.media.picker.video.activity.GAVideoPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoPickTest {

    /**
     * Rebuilt in setUp for each test, so no started intent carries over.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        FakeMediaStore.install()
        addVideo("/sdcard/Movies/long.mp4", 20_000L, 2)
        addVideo("/sdcard/Movies/short.mp4", 5_000L, 1)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun addVideo(path: String, duration: Long, added: Long) {
        FakeMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mapOf(
            MediaStore.Video.VideoColumns.DATA to path,
            MediaStore.Video.VideoColumns.DATE_MODIFIED to added,
            MediaStore.Video.VideoColumns.DATE_ADDED to added,
            MediaStore.Video.VideoColumns.DISPLAY_NAME to path.substringAfterLast('/'),
            MediaStore.Video.VideoColumns.SIZE to 1_000_000L,
            MediaStore.Video.Media.WIDTH to 640,
            MediaStore.Video.Media.HEIGHT to 480,
            MediaStore.Video.VideoColumns.MIME_TYPE to "video/mp4",
            MediaStore.Video.VideoColumns.TITLE to path.substringAfterLast('/'),
            MediaStore.Video.VideoColumns.DURATION to duration
        ))
    }

    private fun openPicker(): Pair<GAVideoPickerActivity, RecyclerView> {
        // Both permissions are granted before the picker starts, so it loads without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val picker = startNext(host, GAVideoPickerActivity::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.rippleVideoRV)
        // Waits until both seeded videos are in the adapter.
        idleUntil { (grid.adapter?.itemCount ?: 0) == 2 }
        return picker to grid
    }

    /**
     * Taps the item's check area at the given adapter position.
     */
    private fun check(grid: RecyclerView, position: Int) {
        itemView(grid, position).findViewById<View>(R.id.videoItemCheckLayout).performClick()
    }

    /** ImagePickerModel.chooseVideo: one video at most. */
    @Test
    fun picksOneVideo() {
        var picked: List<GAMediaModel>? = null
        // A count of 1 means the second tap must not add a second video.
        host.videoPick(VideoPickConfig.Builder().setCount(1).build()) { picked = it }
        val (picker, grid) = openPicker()

        check(grid, 1)
        check(grid, 0)
        picker.findViewById<View>(R.id.toolbarRightTitle).performClick()

        // Exactly one path comes back, short.mp4.
        assertEquals(listOf("/sdcard/Movies/short.mp4"), picked!!.map { it.path })
        assertTrue(picker.isFinishing)
    }

    /** With only a duration limit set, size is not limited and only the longer video is refused. */
    @Test
    fun durationLimitAloneRefusesOnlyLongerVideos() {
        var picked: List<GAMediaModel>? = null
        // A 10,000 ms limit refuses long.mp4 at 20,000 ms and keeps short.mp4 at 5,000 ms. Both
        // files have 1,000,000 bytes, and no size limit is set.
        host.videoPick(VideoPickConfig.Builder().setCount(2).setDuration(10_000L).build()) { picked = it }
        val (picker, grid) = openPicker()

        check(grid, 0)
        check(grid, 1)
        picker.findViewById<View>(R.id.toolbarRightTitle).performClick()

        // The count of 2 left room for both, so only the duration limit removed long.mp4.
        assertEquals(listOf("/sdcard/Movies/short.mp4"), picked!!.map { it.path })
    }

    @Test
    fun refusedPermissionClosesWithoutResult() {
        var picked: List<GAMediaModel>? = null
        host.videoPick(VideoPickConfig.Builder().build()) { picked = it }
        // Nothing is granted here, so the picker requests permissions on start.
        val picker = startNext(host, GAVideoPickerActivity::class.java)

        val request = shadowOf(picker).lastRequestedPermission
        // Every requested permission is answered as denied.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(picker.isFinishing)
        // The callback never ran, so picked stays null.
        assertNull(picked)
    }

    /** An interrupted request, which Android answers with empty results, closes like a refusal. */
    @Test
    fun interruptedPermissionRequestClosesWithoutResult() {
        var picked: List<GAMediaModel>? = null
        host.videoPick(VideoPickConfig.Builder().build()) { picked = it }
        val picker = startNext(host, GAVideoPickerActivity::class.java)

        val request = shadowOf(picker).lastRequestedPermission
        // Empty permission and result arrays are what Android sends when the request is
        // interrupted.
        picker.onRequestPermissionsResult(request.requestCode, arrayOf(), IntArray(0))
        assertTrue(picker.isFinishing)
        // Closing without a result, exactly like a refusal.
        assertNull(picked)
    }
}
