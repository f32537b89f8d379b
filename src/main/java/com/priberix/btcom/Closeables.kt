/*
 * Closes the resource, logging instead of throwing any exception close raises.
 */
package com.priberix.btcom

import java.io.Closeable

/**
 * 关闭流或连接，关闭时的异常忽略
 */
fun Closeable.closeQuietly() {
    try {
        close()
    } catch (e: Exception) {
        Log.w("closeQuietly: ${e.message}")
    }
}
