/*
 * Binds a latch and three callbacks, typed for lists of image items, to the result task's default
 * run.
 */
package com.priberix.compress.image.task.impl

import com.priberix.compress.image.model.ImageItem
import com.priberix.compress.image.task.ImageCompressResultTask
import com.priberix.handle.task.callback.OnFailed
import com.priberix.handle.task.callback.OnFinish
import com.priberix.handle.task.callback.OnSuccess
import java.util.concurrent.CountDownLatch

/**
 * The caller keeps the same latch and must count it down, or run waits indefinitely.
 */
class ImageCompressResultTaskImpl(override val countDownLatch: CountDownLatch, override val onFailed: OnFailed<List<ImageItem>>, override val onSuccess: OnSuccess<List<ImageItem>>,
                                  override val onFinish: OnFinish<List<ImageItem>>) : ImageCompressResultTask<List<ImageItem>>
