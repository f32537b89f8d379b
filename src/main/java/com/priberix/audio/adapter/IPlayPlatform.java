package com.priberix.audio.adapter;

import java.util.Map;

/**
 * Playback entry point driven by a map parsed from JSON.
 */
public interface IPlayPlatform {

    /**
     * 播放
     *
     * @param voices json转化的后的map数据，格式为
     *               "shake": true,
     *               "voices": [
     *               {
     *               "audioType": "path",
     *               "audioData": "http://media.example/voice.mp3",
     *               "acceptVoice": 0
     *               }]
     */
    void playVoice(Map<String, Object> voices);

    /**
     * 停止播放，默认释放所有缓存的播放器
     */
    void stopVoice();

}
