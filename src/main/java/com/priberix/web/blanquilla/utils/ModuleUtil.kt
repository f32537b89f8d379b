package com.priberix.web.blanquilla.utils

object ModuleUtil {

    /**
     * The url argument is ignored, so every url maps to the same module name "Priberix".
     */
    fun url2Module(url: String): String = "Priberix"
}
