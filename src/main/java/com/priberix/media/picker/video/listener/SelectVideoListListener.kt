package com.priberix.media.picker.video.listener

import com.priberix.media.picker.model.GAVideoModel

interface SelectVideoListListener {
    fun selectVideoList(videoList: List<GAVideoModel>)
}
