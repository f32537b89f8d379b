package com.priberix.partner.platform.utils

import com.google.gson.reflect.TypeToken

/**
 * 门店信息 JSON 解析为 Map 时使用的类型
 *
 */
class SaveTargetVenderStoreInfoRtMap : TypeToken<Map<String, Any>>()
