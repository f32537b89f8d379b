package com.priberix.sdk.holmes

import java.io.File

/**
 * One day's log file, as uploads hand it on.
 */
data class LoganModel(val date: String, val file: File)
