/*
 * Callback that receives the picked audio items as GAVideoModel entries.
 */
package com.priberix.media.picker.audio.listener

import com.priberix.media.picker.model.GAVideoModel

interface SelectAudioListListener {
    fun selectAudioList(videoList: List<GAVideoModel>)
}
