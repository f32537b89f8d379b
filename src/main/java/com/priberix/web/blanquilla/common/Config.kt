/*
 * A process-wide map from a page URL to a string that ModuleGenerator parses with UrlUtil into a
 * module item id.
 */
package com.priberix.web.blanquilla.common

object Config {
    var moduleConfig: HashMap<String, String> = HashMap()
}
