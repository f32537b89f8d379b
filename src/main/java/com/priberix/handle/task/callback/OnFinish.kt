/*
 * Takes the result or the error; either may be null.
 */
package com.priberix.handle.task.callback

/**
 * 成功或失败之后都会回调一次
 */
fun interface OnFinish<T> {
    fun onFinish(result: T?, error: Throwable?)
}
