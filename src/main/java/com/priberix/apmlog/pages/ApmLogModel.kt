/*
 * One log entry; its checked flag, declared in the body, is left out of data-class equality.
 */
package com.priberix.apmlog.pages

data class ApmLogModel(val fileDate: String, val fileSiz: Long) {
    var checked = false
}
