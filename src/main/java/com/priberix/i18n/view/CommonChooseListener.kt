/*
 * Callback for a confirmed choice; item is null when nothing was selected.
 */
package com.priberix.i18n.view

interface CommonChooseListener<T> {

    fun onItemChosen(item: T?)
}
