/*
 * Event carrying a flag that defaults to true, plus a nullable module path.
 */
package com.priberix.partner.platform.model.event

import com.priberix.partner.framework.model.event.BaseEvent

data class ScmStudioEvent(var isHasScmStudio: Boolean = true, var modulePath: String?) : BaseEvent()
