/*
 * Groups a chart's labels, x-axis positions, time caption and list of lines, with every field
 * nullable.
 */
package com.priberix.partner.framework.model

import java.util.ArrayList

data class CommercialChartLine(
    var unit: String?,
    var name: String?,
    var xPos: ArrayList<String>?,
    var time: CommercialChartLineTime?,
    var title: String?,
    var value: String?,
    var lines: ArrayList<CommercialChartLineLineObj>?
)
