/*
 * Pairs the bytes to send with an optional callback for the outcome.
 */
package com.priberix.btcom.mode

class DataPackage(val msg: ByteArray, val callback: ISenderCallback?)
