/*
 * Holds one mutable text value, which defaults to "Title".
 */
package com.priberix.partner.framework.view.navigation

data class Title(
    var text: String = "Title"
)
