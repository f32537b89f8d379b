package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

/** Stand-in for the zlw recorder's result listener (not served): the finished recording. */
public interface RecordResultListener {
    void onResult(File result);
}
