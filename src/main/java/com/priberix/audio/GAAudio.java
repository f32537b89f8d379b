/*
 * Single process-wide audio entry point. It forwards playback to PlatformPlay and recording to
 * PlatformRecord, both built once with the application context. registerReceiver subscribes a
 * PhoneStateReceiver to phone-state broadcasts, and unRegisterReceiver removes it. Listeners added
 * through addPhoneStateListener are kept by that receiver. The receiverRegistered flag, guarded by
 * the instance lock, makes repeated register or unregister calls do nothing.
 */
package com.priberix.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.priberix.audio.adapter.IAudio;
import com.priberix.audio.play.PlatformPlay;
import com.priberix.audio.receiver.IPhoneStateListener;
import com.priberix.audio.receiver.PhoneStateReceiver;
import com.priberix.audio.record.PlatformRecord;
import com.priberix.audio.util.DMLog;
import com.priberix.burycode.CollectionTryCatchInfo;

import java.util.Map;

/**
 * 语音入口（单例）：播放、录音，以及来电时暂停播放（registerReceiver 后生效）
 */
public final class GAAudio implements IAudio {

    /**
     * Volatile, so the double-checked Ins never sees a partly built instance.
     */
    private static volatile GAAudio instance;

    private final Context ctx;
    private final PlatformPlay platformPlay;
    private final PlatformRecord platformRecord;
    private final PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
    private boolean receiverRegistered = false;

    private GAAudio(Context ctx) {
        // The application context is stored so that the long-lived singleton holds no Activity.
        this.ctx = ctx.getApplicationContext();
        this.platformPlay = new PlatformPlay(this.ctx);
        this.platformRecord = new PlatformRecord(this.ctx);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static GAAudio Ins(Context ctx) {
        if (instance == null) {
            synchronized (GAAudio.class) {
                if (instance == null) {
                    instance = new GAAudio(ctx);
                }
            }
        }
        return instance;
    }

    public PlatformPlay getPlatformPlay() {
        return platformPlay;
    }

    @Override
    public void playVoice(Map<String, Object> voices) {
        platformPlay.playVoice(voices);
    }

    @Override
    public void stopVoice() {
        platformPlay.stopVoice();
    }

    @Override
    public void record(Map<String, Object> params) {
        platformRecord.record(params);
    }

    @Override
    public String stopRecord() {
        return platformRecord.stopRecord();
    }

    @Override
    public void onStop() {
        stopVoice();
        // Stops both playback and recording; the path returned by stopRecord is discarded.
        stopRecord();
    }

    /**
     * 监听来电状态，来电时暂停播放，挂断后继续
     */
    public synchronized void registerReceiver() {
        if (receiverRegistered) {
            return;
        }
        ctx.registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        receiverRegistered = true;
    }

    public synchronized void unRegisterReceiver() {
        if (!receiverRegistered) {
            return;
        }
        try {
            ctx.unregisterReceiver(phoneStateReceiver);
        } catch (IllegalArgumentException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            DMLog.W("receiver not registered");
        }
        // The flag is cleared even after that failure, so a later registerReceiver registers
        // again.
        receiverRegistered = false;
    }

    public PhoneStateReceiver getPhoneStateReceiver() {
        return phoneStateReceiver;
    }

    public void addPhoneStateListener(IPhoneStateListener listener) {
        phoneStateReceiver.addListener(listener);
    }

    public void removePhoneStateListener(IPhoneStateListener listener) {
        phoneStateReceiver.removeListener(listener);
    }
}
