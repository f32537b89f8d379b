package com.priberix.gaauthentication.data

/**
 * One API an app may be authorised for: "scope.method", what it does (shown to the user), and
 * for a server-side ("aladdin") API the URL it is called at.
 */
data class APIInfo(var scope: String, var method: String, var desc: String, var url: String?)
