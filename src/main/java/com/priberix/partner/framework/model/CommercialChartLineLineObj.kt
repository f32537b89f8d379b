/*
 * Describes one chart line: its labels, optional min and max bounds, and its list of Double
 * values.
 */
package com.priberix.partner.framework.model

import java.util.ArrayList

data class CommercialChartLineLineObj(var unit: String?,var min: Double?,var color: String?,var max: Double?,var name: String?,
                                      var title: String?,var values:ArrayList<Double>?)
