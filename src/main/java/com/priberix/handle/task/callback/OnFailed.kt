/*
 * Called on failure with the task's result, which may be null.
 */
package com.priberix.handle.task.callback

fun interface OnFailed<T> {
    fun onFailed(result: T?)
}
