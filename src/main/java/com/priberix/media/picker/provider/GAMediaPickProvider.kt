/*
 * A distinct FileProvider subclass that adds no behaviour of its own.
 */
package com.priberix.media.picker.provider

import androidx.core.content.FileProvider

class GAMediaPickProvider : FileProvider()
