/*
 * Runs a list of tasks in parallel on the IO dispatcher and blocks the calling thread until every
 * one has finished. An empty list returns at once.
 */
package com.priberix.partner.framework.util

import com.priberix.burycode.CollectionTryCatchInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

object LaunchHelper {
    val TAG: String = LaunchHelper::class.java.simpleName

    fun launch(mutableList: MutableList<()->Unit>) = runBlocking {
        // All tasks are started before any is awaited. A throwing task is reported to
        // CollectionTryCatchInfo and printed, so it never cancels the others or reaches the
        // caller.
        mutableList.map {
            async(Dispatchers.IO) {
                try {
                    it.invoke()
                } catch (ex: Throwable) {
                    CollectionTryCatchInfo.collectCatchException(ex)
                    ex.printStackTrace()
                }
            }
        }.forEach {
            it.await()
        }
    }

}
