/*
 * Joins the playback and recording contracts and adds one stop for both.
 */
package com.priberix.audio.adapter;

public interface IAudio extends IPlayPlatform, IRecordPlatform {
    /**
     * 实现该接口的类需要在此方法中实现语音的停止，包括录音与播放
     */
    void onStop();
}
