package com.priberix.partner.framework.view.navigation

/**
 * Left menu of the title bar as handed to H5 in the page config; null text means the default back
 * menu.
 */
data class LeftMenu(
    var text: String?
)
