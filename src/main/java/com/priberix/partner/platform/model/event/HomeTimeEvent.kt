/*
 * Event object whose code string defaults to "home_time_refresh" unless one is supplied.
 */
package com.priberix.partner.platform.model.event

import com.priberix.partner.framework.model.event.BaseEvent

data class HomeTimeEvent(var code: String = "home_time_refresh") : BaseEvent()
