/*
 * Event object whose code defaults to "0002" when none is given.
 */
package com.priberix.partner.platform.model.event

import com.priberix.partner.framework.model.event.BaseEvent

data class CCNoPermissionEvent(var code: String = "0002") : BaseEvent()
