/*
 * Holds a position array; hashCode combines its element values, so arrays with equal contents give
 * equal hash codes.
 */
package com.priberix.partner.framework.view.guide

data class ViewPositionInfo(
    val positionArray: IntArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewPositionInfo) return false
        if (positionArray != other.positionArray) return false
        return true
    }

    override fun hashCode(): Int {
        return positionArray.contentHashCode()
    }
}
