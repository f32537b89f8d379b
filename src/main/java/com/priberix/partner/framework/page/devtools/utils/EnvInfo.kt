/*
 * Holds one bundle's saved environment type, URL and enabled flag.
 */
package com.priberix.partner.framework.page.devtools.utils

data class EnvInfo(var envType: Int = 0, var url: String = "", var openEnv: Boolean = false)
