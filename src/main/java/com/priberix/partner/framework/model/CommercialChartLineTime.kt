/*
 * Holds the nullable title and value pair used as CommercialChartLine.time.
 */
package com.priberix.partner.framework.model

data class CommercialChartLineTime(var title: String?,var value: String?)
