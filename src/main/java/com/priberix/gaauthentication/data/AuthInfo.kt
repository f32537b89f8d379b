/*
 * Bundles a foreign app's id, name, icon, APIs, protocols and authorization start and end time
 * strings.
 */
package com.priberix.gaauthentication.data

data class AuthInfo(
    var foreignAppId: String,
    var foreignAppName: String,
    var foreignAppIcon: String,
    var apis: ArrayList<APIInfo>,
    var protocols: ArrayList<ProtocalInfo>,
    var authStartTime: String,
    var authEndTime: String
)
