/*
 * Contract for items shown in a choose list; the name is the row label.
 */
package com.priberix.i18n.view

interface CommonChooseItem {

    val name: String
}
