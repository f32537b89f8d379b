/*
 * Holds a status code, message and success flag alongside an UpdateInfoModel payload.
 */
package com.priberix.web.blanquilla.res.model

import com.priberix.gawatchtower.model.UpdateInfoModel

data class ChartsResult(
        var code: String,
        var message: String,
        var success: Boolean,
        var data: UpdateInfoModel
)
