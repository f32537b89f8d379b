package com.priberix.gaappupdate

const val TAG_UPDATE = "AppUpdate"

/** Header sent with the apk download. */
const val CONTENT_TYPE = "Content-Type"
const val MULTI_DATA = "multipart/form-data"
