package com.zlw.main.recorderlib.recorder;

/** Stand-in for the zlw recorder's RecordHelper (not served): only its state values. */
public class RecordHelper {
    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP, FINISH
    }
}
