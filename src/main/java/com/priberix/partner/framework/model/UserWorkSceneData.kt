package com.priberix.partner.framework.model

data class UserWorkSceneData(
    var pickWork: Int = 0,
    var cashierWork: Int = 0,
    var waybillWork: Int = 0
)
