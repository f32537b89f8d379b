/*
 * Valve reply; ObtainValveListener treats status 1 as enabled and forwards project, busiType and
 * ignoreItem.
 */
package com.priberix.sdk.holmes.biz

data class LogValveResponse(val status: Int,
                            val project: String,
                            var busiType: String,
                            val busiPlatform: String,
                            var ignoreItem: Array<Ignore>)
