package com.priberix.partner.framework.page.web.dmweb.model

import com.priberix.bridge.BaseBridgeModel

/**
 *
 * 赋权模型类
 *
 */
data class AuthModel(val data: HashMap<String, Any?>?) : BaseBridgeModel()
