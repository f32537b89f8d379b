package com.zlw.main.recorderlib.recorder.listener;

/** Stand-in for the zlw recorder's level listener (not served): level in dB. */
public interface RecordSoundSizeListener {
    void onSoundSize(int soundSize);
}
