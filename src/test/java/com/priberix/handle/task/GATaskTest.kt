package com.priberix.handle.task

import com.priberix.handle.task.tob.GATakType
import com.priberix.handle.task.tob.GATaskModel
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** The task engine as RNTaskModule drives it: named timing tasks, repeated, cancelled by name. */
class GATaskTest {

    private fun waitFor(count: AtomicInteger, value: Int) {
        val end = System.currentTimeMillis() + 5000
        while (count.get() < value && System.currentTimeMillis() < end) Thread.sleep(5)
    }

    @Test
    fun repeatsTheGivenNumberOfTimesThenStops() {
        val runs = AtomicInteger()
        GATask.addTask(GATaskModel("beat3", GATakType.Serial, 0L, 3, 10L, TimeUnit.MILLISECONDS) { runs.incrementAndGet() })
        waitFor(runs, 3)
        Thread.sleep(100)
        assertEquals(3, runs.get())
    }

    @Test
    fun cancelStopsAnEndlessTask() {
        val runs = AtomicInteger()
        GATask.addTask(GATaskModel("endless", GATakType.Timing, 0L, 0, 10L, TimeUnit.MILLISECONDS) { runs.incrementAndGet() })
        waitFor(runs, 2)
        GATask.cancelTask("endless")
        Thread.sleep(30)
        val stopped = runs.get()
        Thread.sleep(100)
        assertEquals(stopped, runs.get())
    }
}
