/*
 * Argument and null checks that throw IllegalArgumentException or NullPointerException, with the
 * message taken from toString().
 */
package com.priberix.handle.task.util

object Preconditions {

    @JvmStatic
    fun <T> checkArgument(expression: Boolean, errorMessage: Any) {
        if (!expression) {
            throw IllegalArgumentException(errorMessage.toString())
        }
    }

    @JvmStatic
    @JvmOverloads
    fun <T> checkNotNull(reference: T?, errorMessage: Any = "引用对象为空"): T {
        if (reference == null) {
            throw NullPointerException(errorMessage.toString())
        }
        // The value comes back typed as non-null T, so callers can use the result directly.
        return reference
    }
}
