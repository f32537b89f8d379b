/*
 * Helpers shared by the picker tests. They wait for asynchronous loads, seed real image files with
 * matching media store rows, launch the activity a host requested, and lay out a RecyclerView so
 * its item views exist. addImage writes through FakeMediaStore.add, so FakeMediaStore.install must
 * have run first.
 */
package com.priberix.media.picker

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

object PickerTestSupport {

    /** Runs the main looper (and gives loaders and executors time) until [done] holds. */
    fun idleUntil(done: () -> Boolean) {
        // A 20-second deadline, after which an AssertionError fails the test.
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            // Idles before checking, so results already posted to the main thread count on this
            // round.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** A PNG in [dir] and its media store row, newest-first order given by [added]. */
    fun addImage(dir: File, name: String, added: Long, width: Int = 300, height: Int = 200): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The red channel comes from added; for example, added = 3 gives 120 % 255 = 120, so
        // images differ in colour.
        bitmap.eraseColor(Color.rgb((added * 40 % 255).toInt(), 120, 200))
        val file = File(dir, name)
        // The file is written before its length is read for the SIZE column.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        FakeMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mapOf(
            MediaStore.Images.ImageColumns.DATA to file.absolutePath,
            MediaStore.Images.ImageColumns.DISPLAY_NAME to name,
            MediaStore.Images.ImageColumns.TITLE to file.nameWithoutExtension,
            MediaStore.Images.ImageColumns.DATE_MODIFIED to added,
            MediaStore.Images.ImageColumns.DATE_ADDED to added,
            MediaStore.Images.ImageColumns.SIZE to file.length(),
            MediaStore.Images.ImageColumns.WIDTH to width,
            MediaStore.Images.ImageColumns.HEIGHT to height,
            MediaStore.Images.ImageColumns.MIME_TYPE to "image/png"
        ))
        return file
    }

    /** Starts the activity the host started last, as the system would. */
    fun <T : Activity> startNext(host: Activity, cls: Class<T>): T {
        val intent = shadowOf(host).nextStartedActivity
        // Fails with the component that was actually started, so a wrong launch is easy to see.
        check(intent.component?.className == cls.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun itemView(recyclerView: RecyclerView, position: Int): View {
        // Items get view holders only after measure and layout, here on a fixed 1080×1920 area.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)
        // The !! throws if the position was not laid out inside that area.
        return recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
