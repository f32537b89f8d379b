/*
 * Holds mutable page display settings: a title bar config defaulting to OSTitle.defTitleConfig,
 * plus three flags that all default to false.
 */
package com.priberix.partner.framework.model

import com.priberix.partner.framework.view.navigation.OSTitle
import com.priberix.partner.framework.view.navigation.OSTitleConfig

data class OSPageConfig(
        var titleBar: OSTitleConfig = OSTitle.defTitleConfig,
        var dmOSIsInnerNav: Boolean = false,
        var openContainer: Boolean = false,
        var dmShowTitleBar: Boolean = false
)
