package com.priberix.compress.image.model.impl

/**
 * 压缩结果：压缩后文件的路径（只返回 base64 时为空）和 base64
 */
data class CompressResult(val path: String?, val base64: String)
