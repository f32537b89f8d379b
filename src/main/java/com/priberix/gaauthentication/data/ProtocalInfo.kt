/*
 * Pairs a protocol name with its URL; both fields are mutable.
 */
package com.priberix.gaauthentication.data

data class ProtocalInfo(var proName: String, var proUrl: String)
