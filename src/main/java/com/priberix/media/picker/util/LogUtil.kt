package com.priberix.media.picker.util

typealias LogUtil = com.priberix.handle.task.util.LogUtil
