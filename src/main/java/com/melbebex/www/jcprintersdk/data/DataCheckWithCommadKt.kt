/*
 * Sensor-type names that the label-type parser compares printer replies against.
 */
package com.melbebex.www.jcprintersdk.data

const val T = ""
const val CONTINUOUS = "CONTINUOUS"
const val GAP = "GAP"
