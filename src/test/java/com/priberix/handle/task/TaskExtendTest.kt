/*
 * A single test runs one ProcessModel through serialBackgroundTask and checks both the success
 * result and that the worker thread has ended.
 */
package com.priberix.handle.task

import android.app.Application
import android.os.Looper
import com.priberix.handle.task.config.ProcessModel
import com.priberix.handle.task.extend.serialBackgroundTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskExtendTest {

    /** serialBackgroundTask: the task runs on a thread of its own, which ends once the task is done. */
    @Test
    fun serialTaskRunsAndItsThreadEnds() {
        var worker: Thread? = null
        val model = object : ProcessModel {
            // target starts null and is filled through setTargetPath; the assertion shows parse's
            // return value ends up there.
            private var target: String? = null
            override fun getSourcePath() = "in"
            override fun getTargetPath() = target
            override fun setTargetPath(target: String) { this.target = target }
            override fun parse(sourcePath: String, targetPath: String?): String {
                // Records the thread parse runs on, so the test can later check that it has ended.
                worker = Thread.currentThread()
                return "$sourcePath-done"
            }
        }
        var done: List<ProcessModel>? = null
        model.serialBackgroundTask { onSuccess { done = it } }
        val end = System.currentTimeMillis() + 5000
        // Loops for up to five seconds until the success callback has run and the worker thread
        // has stopped, idling the main looper so the callback can be delivered.
        while ((done == null || worker!!.isAlive) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Source path "in" with "-done" appended by parse gives in-done.
        assertEquals("in-done", done!!.single().getTargetPath())
        assertFalse(worker!!.isAlive)
    }
}
