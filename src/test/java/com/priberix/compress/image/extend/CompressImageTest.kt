/*
 * Tests the compressImage and compressImageList extensions with Robolectric's native graphics, so
 * PNG encoding and decoding handle real pixel data. pngOf draws a gradient image into the
 * temporary folder. Results arrive through callbacks that the test sees only after the main looper
 * has run. awaitMain therefore idles the looper and polls the captured value every 10 ms for up to
 * 20 seconds.
 */
package com.priberix.compress.image.extend

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Looper
import com.priberix.compress.image.config.impl.SimpleCompressConfig
import com.priberix.compress.image.config.impl.SimpleCompressOption
import com.priberix.compress.image.model.ImageItem
import com.priberix.compress.image.model.impl.CompressResult
import com.priberix.compress.image.model.impl.ImageModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Random

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompressImageTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private fun pngOf(name: String, width: Int, height: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            // A gradient rather than a flat colour gives the encoder real content to compress.
            shader = LinearGradient(0f, 0f, width.toFloat(), height.toFloat(), 0xFF2196F3.toInt(), 0xFFFFC107.toInt(), Shader.TileMode.CLAMP)
        }
        Canvas(bitmap).drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        val file = File(tmp.root, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Returns the first non-null value read. It throws AssertionError if none appears within 20
     * seconds.
     */
    private fun <T> awaitMain(read: () -> T?): T {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // let is inline, so this return leaves awaitMain itself, not just the lambda.
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no result")
    }

    @Test
    fun smallImageBelowThresholdIsKept() {
        val source = pngOf("small.png", 40, 30)
        var result: CompressResult? = null
        compressImage(source.absolutePath, SimpleCompressConfig.Builder().setTargetDir(tmp.root).build()) { result = it }
        // The result path is the source path itself, so a small image produces no new file.
        assertEquals(source.absolutePath, awaitMain { result }.path)
    }

    /** A 600x600 grainy photo at quality 100, target 100 KB: sampled to 300x300, then saved at a quality that fits. */
    @Test
    fun largeImageIsSavedWithinTheTargetSize() {
        val random = Random(1)
        // Seeded random noise in opaque pixels is hard to compress. The 100 KB limit therefore has
        // to be met by sampling and lowering quality, and the same image is produced on every run.
        val pixels = IntArray(600 * 600) { 0xFF000000.toInt() or random.nextInt(0x1000000) }
        val source = File(tmp.root, "grain.png")
        source.outputStream().use { Bitmap.createBitmap(pixels, 600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        var result: CompressResult? = null
        val option = SimpleCompressOption(quality = 100, maxSize = 100)
        compressImage(source.absolutePath, SimpleCompressConfig.Builder().setTargetDir(tmp.root).setCompressOption(option).build()) { result = it }

        val saved = File(awaitMain { result }.path)
        assertEquals(300, BitmapFactory.decodeFile(saved.absolutePath).width)
        // maxSize 100 is checked as 100 * 1024 = 102400 bytes, and the message shows the actual
        // size if the check fails.
        assertTrue("${saved.length()} bytes", saved.length() <= 100 * 1024)
    }

    /** The picker's list compression: each result lands on its config's target; an unreadable file fails the list. */
    @Test
    fun compressListWritesTargetsAndReportsUnreadableFile() {
        // The two sources differ widely in size, 1200x900 and 20x20, and both must end with a
        // readable target.
        val items = listOf(ImageModel(pngOf("a.png", 1200, 900).absolutePath), ImageModel(pngOf("b.png", 20, 20).absolutePath))
        var compressed: List<ImageItem>? = null
        items.compressImageList { onSuccess { compressed = it } }
        for (item in awaitMain { compressed }) {
            // Each item's own config names the directory and file where its result was written.
            val target = File(item.compressConfig.targetDir, item.compressConfig.targetPath)
            assertNotNull(BitmapFactory.decodeFile(target.absolutePath))
        }
        // The success list holds the same items, in the same order, as the input.
        assertEquals(items, compressed)

        // This path is never created, so the image cannot be read.
        val missing = ImageModel(File(tmp.root, "gone.png").absolutePath)
        var failed: List<ImageItem>? = null
        listOf(missing).compressImageList {
            // Reaching onSuccess for a missing file fails the test at once.
            onSuccess { throw AssertionError("unreadable file compressed") }
            onFailed { failed = it }
        }
        assertEquals(listOf(missing), awaitMain { failed })
    }
}
