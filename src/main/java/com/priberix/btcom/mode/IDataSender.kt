/*
 * Declares sending bytes with an optional result callback, and cancelling.
 */
package com.priberix.btcom.mode

interface IDataSender {

    fun send(msg: ByteArray, callback: ISenderCallback?)

    fun cancel()
}
