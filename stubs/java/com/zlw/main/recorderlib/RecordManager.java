package com.zlw.main.recorderlib;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the zlw recorder's RecordManager (not served; it encodes MP3 with native lame):
 * records the microphone with the platform MediaRecorder (AAC) into the configured directory,
 * reports state, level and a small wave sample every 100 ms, and the file when stopped.
 */
public class RecordManager {

    private static final RecordManager INSTANCE = new RecordManager();
    private static final int LEVEL_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordConfig recordConfig = new RecordConfig();
    private MediaRecorder recorder;
    private File recordFile;
    private RecordHelper.RecordState state = RecordHelper.RecordState.IDLE;
    private RecordStateListener stateListener;
    private RecordSoundSizeListener soundSizeListener;
    private RecordResultListener resultListener;
    private RecordFftDataListener fftDataListener;

    private final Runnable levelRunnable = new Runnable() {
        @Override
        public void run() {
            if (recorder == null || state != RecordHelper.RecordState.RECORDING) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            int db = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
            if (soundSizeListener != null) {
                soundSizeListener.onSoundSize(db);
            }
            if (fftDataListener != null) {
                fftDataListener.onFftData(new byte[]{(byte) Math.min(127, amplitude >> 8)});
            }
            handler.postDelayed(this, LEVEL_INTERVAL);
        }
    };

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public void changeRecordConfig(RecordConfig recordConfig) {
        this.recordConfig = recordConfig;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        recordConfig.setFormat(format);
    }

    public void changeRecordDir(String recordDir) {
        recordConfig.setRecordDir(recordDir);
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.stateListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        this.soundSizeListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.resultListener = listener;
    }

    public void setRecordFftDataListener(RecordFftDataListener listener) {
        this.fftDataListener = listener;
    }

    public void start() {
        if (state == RecordHelper.RecordState.RECORDING || state == RecordHelper.RecordState.PAUSE) {
            return;
        }
        try {
            File dir = new File(recordConfig.getRecordDir());
            dir.mkdirs();
            String name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            recordFile = new File(dir, name + ".m4a");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(recordConfig.getSampleRate());
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            changeState(RecordHelper.RecordState.RECORDING);
            handler.post(levelRunnable);
        } catch (Exception e) {
            releaseRecorder();
            if (stateListener != null) {
                stateListener.onError(String.valueOf(e.getMessage()));
            }
        }
    }

    public void pause() {
        if (recorder != null && state == RecordHelper.RecordState.RECORDING) {
            recorder.pause();
            changeState(RecordHelper.RecordState.PAUSE);
        }
    }

    public void resume() {
        if (recorder != null && state == RecordHelper.RecordState.PAUSE) {
            recorder.resume();
            changeState(RecordHelper.RecordState.RECORDING);
            handler.post(levelRunnable);
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        changeState(RecordHelper.RecordState.STOP);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            if (stateListener != null) {
                stateListener.onError(String.valueOf(e.getMessage()));
            }
        }
        releaseRecorder();
        changeState(RecordHelper.RecordState.FINISH);
        if (resultListener != null && recordFile != null) {
            resultListener.onResult(recordFile);
        }
        changeState(RecordHelper.RecordState.IDLE);
    }

    private void releaseRecorder() {
        handler.removeCallbacks(levelRunnable);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void changeState(RecordHelper.RecordState newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChange(newState);
        }
    }
}
