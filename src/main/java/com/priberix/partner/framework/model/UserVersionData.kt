package com.priberix.partner.framework.model

data class UserVersionData(
    var loginNo: String,
    var userId: Long,
    var venderId: Long,
    var venderName: String,
    var editionDomain: String,
    var selected : Boolean = false
)
