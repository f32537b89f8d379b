/*
 * Opens the audio picker from a plain activity through audioPick, with rows from FakeMediaStore.
 * The first test grants the storage permission up front. It taps two audios, one of them over the
 * size limit, confirms, and expects only the smaller path in the callback, with the picker
 * finishing. The second test leaves the write permission out, expects the picker to request
 * READ_MEDIA_AUDIO, and answers that request. The list must then load.
 */
package com.priberix.media.picker.audio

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
import com.priberix.media.picker.audio.activity.GAAudioActivity
import com.priberix.media.picker.config.impl.VideoPickConfig
import com.priberix.media.picker.model.GAMediaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioPickTest {

    @Test
    fun picksAnAudioWithinTheSizeLimit() {
        FakeMediaStore.install()
        // big.mp3 at 9,000,000 bytes is above the 1,000,000 limit set below, and memo.mp3 at
        // 40,000 is under it.
        for ((name, size) in listOf("big.mp3" to 9_000_000L, "memo.mp3" to 40_000L)) {
            FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mapOf(
                MediaStore.Audio.AudioColumns.DATA to "/sdcard/Music/$name",
                MediaStore.Audio.AudioColumns.DATE_MODIFIED to 1L,
                MediaStore.Audio.AudioColumns.DATE_ADDED to 1L,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME to name,
                MediaStore.Audio.AudioColumns.SIZE to size,
                MediaStore.Audio.AudioColumns.WIDTH to 0,
                MediaStore.Audio.AudioColumns.HEIGHT to 0,
                MediaStore.Audio.AudioColumns.MIME_TYPE to "audio/mpeg",
                MediaStore.Audio.AudioColumns.TITLE to name,
                MediaStore.Audio.AudioColumns.DURATION to 3_000L
            ))
        }
        // Granted before launch, so the picker needs no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var picked: List<GAMediaModel>? = null
        // The count of 2 would allow both taps, so only the size limit can keep big.mp3 out.
        host.audioPick(VideoPickConfig.Builder().setCount(2).setSize(1_000_000L).build()) { picked = it }

        // audioPick only records a started intent; startNext builds the picker from it.
        val picker = startNext(host, GAAudioActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.rippleAudioRV)
        // The rows load asynchronously, so clicks must wait until both are in the adapter.
        idleUntil { (list.adapter?.itemCount ?: 0) == 2 }
        itemView(list, 0).findViewById<View>(R.id.audioItemCheckLayout).performClick()
        itemView(list, 1).findViewById<View>(R.id.audioItemCheckLayout).performClick()
        // The toolbar's right title confirms the selection and delivers it.
        picker.findViewById<View>(R.id.toolbarRightTitle).performClick()

        // Only memo.mp3 arrives, so tapping big.mp3 added nothing despite the free slot.
        assertEquals(listOf("/sdcard/Music/memo.mp3"), picked!!.map { it.path })
        // The picker closes after delivering its result.
        assertTrue(picker.isFinishing)
    }

    /** From Android 13 the write-storage permission is always refused: the picker asks for the audio one instead. */
    @Test
    fun asksForTheAudioPermissionOfCurrentAndroid() {
        FakeMediaStore.install()
        FakeMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mapOf(
            MediaStore.Audio.AudioColumns.DATA to "/sdcard/Music/memo.mp3",
            MediaStore.Audio.AudioColumns.DATE_MODIFIED to 1L,
            MediaStore.Audio.AudioColumns.DATE_ADDED to 1L,
            MediaStore.Audio.AudioColumns.DISPLAY_NAME to "memo.mp3",
            MediaStore.Audio.AudioColumns.SIZE to 40_000L,
            MediaStore.Audio.AudioColumns.WIDTH to 0,
            MediaStore.Audio.AudioColumns.HEIGHT to 0,
            MediaStore.Audio.AudioColumns.MIME_TYPE to "audio/mpeg",
            MediaStore.Audio.AudioColumns.TITLE to "memo.mp3",
            MediaStore.Audio.AudioColumns.DURATION to 3_000L
        ))
        // RECORD_AUDIO is granted but WRITE_EXTERNAL_STORAGE is not, which leaves the storage
        // access to be requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.audioPick(VideoPickConfig.Builder().build()) { }

        val picker = startNext(host, GAAudioActivity::class.java)
        val request = shadowOf(picker).lastRequestedPermission
        // The request holds READ_MEDIA_AUDIO alone.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_AUDIO), request.requestedPermissions.toList())
        // Granted before the result is delivered, so a recheck by the picker also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // Hands the picker the system's answer for the recorded request.
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val list = picker.findViewById<RecyclerView>(R.id.rippleAudioRV)
        // The single row loads only after the grant.
        idleUntil { (list.adapter?.itemCount ?: 0) == 1 }
    }
}
