/*
 * Read-only value pairing a dir string with a version string.
 */
package com.priberix.web.blanquilla.res.model

data class LocalSourceModel(val dir: String, val version: String)
