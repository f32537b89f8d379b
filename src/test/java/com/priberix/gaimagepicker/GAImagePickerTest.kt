/*
 * Robolectric tests drive the picker page end to end. A fake media store holds two images in
 * separate folders. GAImagePicker's builder gets a recording image loader and a result callback,
 * and selectMedia puts a GAImagePickerPage on top of a GANavigator set as the host activity's
 * content. Each test taps check boxes in the page's grid, presses the commit label and reads the
 * paths the callback receives. The navigator root and the selection manager are global, so setUp
 * clears both before every test and tearDown exits the navigator again. One test measures the
 * square grid image view on its own.
 */
package com.priberix.gaimagepicker

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import android.view.View.MeasureSpec
import android.widget.ImageView
import com.priberix.gaimagepicker.data.MediaFile
import com.priberix.gaimagepicker.loader.ImageLoader
import com.priberix.gaimagepicker.manager.GASelectionManager
import com.priberix.gaimagepicker.page.GAImagePickerPage
import com.priberix.gaimagepicker.task.ImagePickerResultCallback
import com.priberix.gaimagepicker.view.SquareImageView
import com.priberix.garouter.navigator.GANavigator
import com.priberix.media.picker.FakeMediaStore
import com.priberix.media.picker.PickerTestSupport.addImage
import com.priberix.media.picker.PickerTestSupport.idleUntil
import com.priberix.media.picker.PickerTestSupport.itemView
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GAImagePickerTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var files: List<File>
    /**
     * Paths handed to the result callback; stays null until a commit happens.
     */
    private var picked: List<String>? = null
    private val loaded = mutableListOf<String?>()

    /**
     * A loader that draws nothing and only records the paths it is asked for, so the grid can bind
     * items without decoding real images.
     */
    private val loader = object : ImageLoader {
        override fun loadImage(imageView: ImageView, imagePath: String?) {
            loaded.add(imagePath)
        }

        override fun loadPreImage(imageView: ImageView, imagePath: String?) {
            loaded.add(imagePath)
        }

        override fun clearMemoryCache() {}
    }

    @Before
    fun setUp() {
        // rootNavigator is static, so a navigator left from an earlier test is exited before a new
        // one is set as content below.
        if (GANavigator.rootNavigator != null) GANavigator.exitNavigator()
        // Selection lives in a global manager; clearing it stops taps from an earlier test
        // counting toward this test's maximum.
        GASelectionManager.removeAll()
        FakeMediaStore.install()
        // Two images in two folders, with 3 passed for new.png and 1 for old.png; the tests expect
        // new.png at grid position 0 and old.png at position 1.
        files = listOf(addImage(tmp.newFolder("Camera"), "new.png", 3), addImage(tmp.newFolder("Shots"), "old.png", 1))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.setContentView(GANavigator(host))
    }

    @After
    fun tearDown() {
        if (GANavigator.rootNavigator != null) GANavigator.exitNavigator()
    }

    /**
     * Configures the picker for images only, with mixed selection allowed, up to max picks and no
     * preselected paths, then opens the page and waits until the scan has listed both images.
     */
    private fun openPage(max: Int): GAImagePickerPage {
        GAImagePicker.instance
            .setImageLoader(loader)
            .setImagePaths(ArrayList())
            .setMax(max)
            .setSingleType(false)
            .showImage(true)
            .showVideo(false)
            .mediaSelectResult(object : ImagePickerResultCallback {
                override fun imagePickerResult(mediaFiles: ArrayList<MediaFile>) {
                    picked = mediaFiles.map { it.path }
                }
            })
            .selectMedia()
        // Lets main-thread work queued by selectMedia run, so the picker page is on top before
        // topPage is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val page = GANavigator.getInstance().topPage as GAImagePickerPage
        // The scan finishes asynchronously; waiting for both images makes sure the grid's item
        // views exist before any tap.
        idleUntil { page.mediaFileList.size == 2 }
        return page
    }

    @Test
    fun picksFromAllImagesNewestFirst() {
        val page = openPage(2)
        // Three folder names are expected: a fixed first label followed by the two folders made in
        // setUp, Camera before Shots.
        assertEquals(listOf("全部图片", "Camera", "Shots"), page.mediaFolderList.map { it.folderName })

        // Position 1 (old.png) is tapped before position 0 (new.png); the assertion below shows
        // the result keeps tap order, not grid order.
        itemView(page.recycleview, 1).findViewById<ImageView>(R.id.iv_item_check).performClick()
        itemView(page.recycleview, 0).findViewById<ImageView>(R.id.iv_item_check).performClick()
        // The commit label carries the count as selected/maximum, here (2/2).
        assertEquals("确定(2/2)", page.tv_title_commit.text.toString())
        page.tv_title_commit.performClick()

        assertEquals(listOf(files[1].absolutePath, files[0].absolutePath), picked)
        // After a commit the global selection is emptied.
        assertEquals(0, GASelectionManager.mSelectImageFiles.size)
    }

    /** The grid's image view is square: a wide picture under a free height still gets a height equal to the width. */
    @Test
    fun gridImageViewIsSquare() {
        val view = SquareImageView(RuntimeEnvironment.getApplication())
        view.setImageBitmap(Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888))
        // The bitmap is 4:1, so a measured height of 90 under an exact width of 90 shows the
        // height follows the width, not the picture.
        view.measure(MeasureSpec.makeMeasureSpec(90, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(90, view.measuredHeight)
    }

    @Test
    fun selectionStopsAtTheMaximum() {
        val page = openPage(1)
        itemView(page.recycleview, 0).findViewById<ImageView>(R.id.iv_item_check).performClick()
        // With max 1 this second tap is ignored, so only files[0] comes back.
        itemView(page.recycleview, 1).findViewById<ImageView>(R.id.iv_item_check).performClick()
        page.tv_title_commit.performClick()

        assertEquals(listOf(files[0].absolutePath), picked)
    }

    @Test
    fun emptyAlbumStillClosesTheScanningDialog() {
        // openEmptyAlbum only returns once the scan's progress dialog has closed, so reaching this
        // assertion shows the dialog closes even when nothing is found.
        assertEquals(0, openEmptyAlbum().mediaFileList.size)
    }

    @Test
    fun emptyAlbumFolderLabelDoesNothing() {
        val page = openEmptyAlbum()
        // With no media there is no folder to choose, so tapping the folder label must leave the
        // same page on top.
        page.tv_main_imageFolders.performClick()
        assertEquals(page, GANavigator.getInstance().topPage)
    }

    /** The picker over an album with no media, once its scan has ended. */
    private fun openEmptyAlbum(): GAImagePickerPage {
        // Installing again leaves the store without the images setUp added, as the empty list the
        // callers assert shows.
        FakeMediaStore.install()
        GAImagePicker.instance.setImageLoader(loader).setMax(1).showImage(true).showVideo(false)
            .mediaSelectResult(object : ImagePickerResultCallback {
                override fun imagePickerResult(mediaFiles: ArrayList<MediaFile>) {}
            })
            .selectMedia()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val page = GANavigator.getInstance().topPage as GAImagePickerPage
        // The scan's end is marked by the progress dialog closing rather than by a list size,
        // because the list stays empty.
        idleUntil { !page.progressDialog.isShowing }
        return page
    }
}
