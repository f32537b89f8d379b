/*
 * Event carrying a nullable map from string keys to values of any type.
 */
package com.priberix.partner.platform.model.event

import com.priberix.partner.framework.model.event.BaseEvent

data class MagicMoveHomeEvent(var magicViewSet: Map<String, Any>?):BaseEvent()
