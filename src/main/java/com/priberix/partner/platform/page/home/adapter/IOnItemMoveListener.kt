/*
 * Reports an item moved from one adapter position to another.
 */
package com.priberix.partner.platform.page.home.adapter

interface IOnItemMoveListener {

    fun onItemMove(fromPosition: Int, toPosition: Int)

}
