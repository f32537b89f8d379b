/*
 * Pairs a name and a file name with a non-null list of files, all held in read-only properties.
 */
package com.priberix.partner.framework.model

import java.io.File

data class FileFormat(
    val name: String,
    val fileName: String,
    val files: List<File>
)
