package com.zlw.main.recorderlib.recorder.listener;

/** Stand-in for the zlw recorder's wave data listener (not served). */
public interface RecordFftDataListener {
    void onFftData(byte[] data);
}
