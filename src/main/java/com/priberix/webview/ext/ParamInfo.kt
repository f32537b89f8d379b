/*
 * A serializable pair of a parameter name, empty by default, and its Class.
 */
package com.priberix.webview.ext

import java.io.Serializable

data class ParamInfo(var name: String = "", var type: Class<*>) : Serializable
