/*
 * Receives the outcome of a send, along with the bytes involved.
 */
package com.priberix.btcom.mode

interface ISenderCallback {
    fun onSendFailed(data: ByteArray)
    fun onSendSuccess(data: ByteArray)
}
