/*
 * Called on success with the task's result, which may be null.
 */
package com.priberix.handle.task.callback

fun interface OnSuccess<T> {
    fun onSuccess(result: T?)
}
