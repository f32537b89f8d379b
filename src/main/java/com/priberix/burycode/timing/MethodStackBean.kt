/*
 * Holds one method's name, its cost as text such as setCostTime(12) giving "12ms", and its nested
 * child calls.
 */
package com.priberix.burycode.timing

class MethodStackBean {
    var function: String? = null
    var costTime: String? = null

    fun setCostTime(cost: Int) {
        costTime = "${cost}ms"
    }

    var children: List<MethodStackBean>? = null
}
