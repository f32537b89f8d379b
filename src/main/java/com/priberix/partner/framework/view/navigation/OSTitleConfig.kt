/*
 * Holds the title bar's title, left menu, change type and style flag.
 */
package com.priberix.partner.framework.view.navigation

data class OSTitleConfig(
    var title: Title?,
    var leftMenu: LeftMenu? = null,
    var changeType: Int = 0,
    var useDefaultStyle: Boolean = false
)
