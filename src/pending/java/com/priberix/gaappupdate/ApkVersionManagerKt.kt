package com.priberix.gaappupdate

const val TAG_UPDATE = "AppUpdate"
