/*
 * Holds one video's file metadata, dimensions, duration and selection flag in mutable properties.
 * Sorting orders by dateModified descending, while equals and hashCode use only path, so sorted
 * and hash-based collections group items by different keys.
 */
package com.priberix.media.picker.model.impl

import com.priberix.media.picker.model.GAMediaModel
import com.priberix.media.picker.model.GAVideoModel

class GAVideoImpl(
    override var parentPath: String,
    override var path: String,
    override var dateModified: Long,
    override var dateAdded: Long,
    override var size: Long,
    override var title: String,
    override var displayName: String,
    override var height: Int,
    override var width: Int,
    override var type: String,
    override var duration: Long,
    override var isCheck: Boolean = false
) : GAVideoModel {
    /**
     * Free slot for caller data; it is not a constructor parameter and plays no part in equality
     * or toString.
     */
    override var tag: Any? = null

    // Newest first; equal dates compare as equal
    override fun compareTo(other: GAMediaModel): Int {
        // Ties return 0, so compare(a, b) and compare(b, a) always have opposite signs.
        return if (this.dateModified > other.dateModified) {
            -1
        } else if (this.dateModified < other.dateModified) {
            1
        } else {
            0
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so another GAMediaModel type with the same path is never
        // equal to this one.
        if (javaClass != other?.javaClass) return false

        other as GAVideoImpl

        if (path != other.path) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes path alone to stay consistent with equals.
        return path.hashCode()
    }

    override fun toString(): String {
        return "RippleVideoImpl(parentPath='$parentPath', path='$path', dateModified=$dateModified, dateAdded=$dateAdded, size=$size, title='$title', displayName='$displayName', height=$height, width=$width, duration=$duration, type='$type', isCheck=$isCheck)"
    }
}
