/*
 * Image model whose properties all start as mutable defaults and are filled in after construction.
 * It orders by dateModified like the video model but keeps identity equality, since it does not
 * override equals or hashCode.
 */
package com.priberix.media.picker.model.impl

import com.priberix.media.picker.model.GAImageModel
import com.priberix.media.picker.model.GAMediaModel

class SimpleImageImpl : GAImageModel {
    override var isCheck: Boolean = false
    override var parentPath = ""
    override var height: Int = 0
    override var tag: Any? = null
    override var width: Int = 0
    override var path: String = ""
    /**
     * -1 marks an unset date; a newest-first sort places it after any date of 0 or later.
     */
    override var dateModified: Long = -1L
    override var dateAdded: Long = -1L
    override var size: Long = -1L
    override var title: String = ""
    override var displayName: String = ""
    override var duration: Long = -1L
    override var type: String = ""

    // Newest first; equal dates report equality
    override fun compareTo(other: GAMediaModel): Int {
        // Sorts newest first; equal dates return 0.
        return if (this.dateModified > other.dateModified) {
            -1
        } else if (this.dateModified < other.dateModified) {
            1
        } else {
            0
        }
    }
}
