/*
 * Bundles nullable upload results: error indices, a string-to-string file map, an image prefix and
 * a list of URLs.
 */
package com.priberix.partner.framework.model

data class FileData(
    var errorIndex: List<String>?,
    var fileMap: HashMap<String, String>?,
    var imgPrefix: String?, // test
    var url: List<String>?
)
