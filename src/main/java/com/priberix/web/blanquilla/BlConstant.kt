/*
 * Holds a shared constant naming a zip archive file.
 */
package com.priberix.web.blanquilla

const val HN_SDK = "HN_SDK.zip"
