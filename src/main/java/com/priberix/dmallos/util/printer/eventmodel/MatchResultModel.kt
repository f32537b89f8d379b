/*
 * Immutable result pairing a numeric code with a device name and mac.
 */
package com.priberix.dmallos.util.printer.eventmodel

data class MatchResultModel(val code: Int, val name: String, val mac: String)
