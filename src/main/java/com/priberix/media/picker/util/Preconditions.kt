/*
 * Static checks that throw IllegalArgumentException or NullPointerException carrying
 * errorMessage.toString(); @JvmStatic exposes them to Java as static methods.
 */
package com.priberix.media.picker.util

object Preconditions {

    @JvmStatic
    fun <T> checkArgument(expression: Boolean, errorMessage: Any) {
        if (!expression) {
            throw IllegalArgumentException(errorMessage.toString())
        }
    }

    @JvmStatic
    fun <T> checkNotNull(o: T): T {
        return checkNotNull(o, "引用对象为空")
    }

    @JvmStatic
    fun <T> checkNotNull(reference: T?, errorMessage: Any): T {
        if (reference == null) {
            throw NullPointerException(errorMessage.toString())
        }
        // Returning the argument as non-null T lets a caller wrap an expression inline.
        return reference
    }
}
