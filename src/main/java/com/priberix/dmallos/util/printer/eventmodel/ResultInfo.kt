/*
 * Result holder with a fixed integer state and a replaceable description.
 */
package com.priberix.dmallos.util.printer.eventmodel

data class ResultInfo(val state: Int, var description: String)
