package com.priberix.audio.adapter;

import java.util.Map;

/**
 * Recording entry point; stopRecord ends the recording and hands back the file path.
 */
public interface IRecordPlatform {

    /**
     * 录音的开始
     * @param params 录音参数
     */
    void record(Map<String, Object> params);

    /**
     * 录音的停止释放
     * @return 返回的是录音的文件路径
     */
    String stopRecord();
}
