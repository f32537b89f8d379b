package com.priberix.partner.framework.page.web.utils

import com.priberix.compress.image.config.CompressOption
import com.priberix.compress.image.config.impl.SimpleCompressOption

/**
 * Compression of a picked image before it goes to the page: quality 80, the common size rule.
 */
class Compress80 : CompressOption by SimpleCompressOption(quality = 80)
