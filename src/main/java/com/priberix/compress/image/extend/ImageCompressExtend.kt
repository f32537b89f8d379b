/*
 * Compresses a list of ImageItem in parallel on a shared pool, one task per item. Each task
 * compresses with a new ImageCompressServiceImpl and copies the result to the item's
 * targetDir/targetPath when it lies elsewhere. It then records the item as compressed or failed
 * and counts down a latch sized to the list. An ImageCompressResultTaskImpl receives that latch
 * with failure, success and finish callbacks. Each callback posts the matching CompressImageExtra
 * lambda to the main thread.
 */
package com.priberix.compress.image.extend

import android.os.Handler
import android.os.Looper
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.compress.image.model.ImageItem
import com.priberix.compress.image.service.impl.ImageCompressServiceImpl
import com.priberix.compress.image.task.impl.ImageCompressResultTaskImpl
import com.priberix.handle.task.callback.OnFailed
import com.priberix.handle.task.callback.OnFinish
import com.priberix.handle.task.callback.OnSuccess
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * A cached pool reuses idle threads, and daemon threads don't keep the JVM alive.
 */
private val compressExecutor = Executors.newCachedThreadPool { r -> Thread(r, "image-compress").apply { isDaemon = true } }

/**
 * 压缩图片列表的回调配置，回调都在主线程执行
 */
class CompressImageExtra internal constructor() {
    internal var successLambda: ((List<ImageItem>?) -> Unit)? = null
    internal var failedLambda: ((List<ImageItem>?) -> Unit)? = null
    internal var finishLambda: (() -> Unit)? = null

    /** 压缩完成，参数为压缩成功的图片（压缩结果在各自配置的 targetDir/targetPath） */
    fun onSuccess(lambda: (List<ImageItem>?) -> Unit) {
        successLambda = lambda
    }

    /** 压缩失败，参数为压缩失败的图片 */
    fun onFailed(lambda: (List<ImageItem>?) -> Unit) {
        failedLambda = lambda
    }

    fun onFinish(lambda: () -> Unit) {
        finishLambda = lambda
    }
}

/**
 * 并行压缩每一张图片，全部完成后回调；压缩结果总是写到图片配置的 targetDir/targetPath
 * （不需要压缩或压缩后反而更大时，原图复制到该位置）
 */
fun List<ImageItem>.compressImageList(lambda: CompressImageExtra.() -> Unit) {
    val extra = CompressImageExtra().apply(lambda)
    val items = this
    val compressed = Collections.synchronizedList(mutableListOf<ImageItem>())
    val failed = Collections.synchronizedList(mutableListOf<ImageItem>())
    // An empty list gives a latch whose count is already zero.
    val latch = CountDownLatch(items.size)
    val mainHandler = Handler(Looper.getMainLooper())

    for (item in items) {
        compressExecutor.execute {
            try {
                val file = ImageCompressServiceImpl().compress(item)
                val target = File(item.compressConfig.targetDir, item.compressConfig.targetPath)
                // A result that is not a regular file fails the item; the throw sends it to the
                // catch below.
                if (!file.isFile) throw IllegalStateException("compress failed: ${item.sourcePath}")
                // No copy is needed when the service already wrote straight to the target.
                if (file.absolutePath != target.absolutePath) {
                    file.copyTo(target, overwrite = true)
                }
                compressed.add(item)
            } catch (e: Throwable) {
                CollectionTryCatchInfo.collectCatchException(e)
                failed.add(item)
            } finally {
                // Counts down in finally, so failed items release the latch too.
                latch.countDown()
            }
        }
    }

    // Restores input order, because worker threads add to the lists in completion order: items A,
    // B, C with A and C done in the order C, A give [A, C].
    val sorted = { list: List<ImageItem> -> items.filter { list.contains(it) } }
    compressExecutor.execute(
        ImageCompressResultTaskImpl(
            latch,
            OnFailed { mainHandler.post { extra.failedLambda?.invoke(sorted(items)) } },
            OnSuccess {
                mainHandler.post {
                    // A single failure turns the report into a failed call with only the failed
                    // items. The success lambda runs only when no item failed.
                    if (failed.isEmpty()) extra.successLambda?.invoke(sorted(compressed))
                    else extra.failedLambda?.invoke(sorted(failed))
                }
            },
            OnFinish { _, _ -> mainHandler.post { extra.finishLambda?.invoke() } }
        )
    )
}
