/*
 * Callbacks for a view holder when a drag selects it and when the drag finishes.
 */
package com.priberix.partner.platform.page.home.adapter

interface IOnDragVHListener {

    fun onItemSelected()

    fun onItemFinish()
}
