/*
 * Turns phone-state broadcasts into pause and resume calls on every registered listener. Ringing
 * and off-hook set phoneStatePause and pause each listener; idle clears it and resumes each one;
 * any other state is ignored. getPhoneStatePause lets new playback check for an ongoing call
 * before starting.
 */
package com.priberix.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneStateReceiver";

    /**
     * The contains check keeps one entry per listener, so each is paused or resumed once per
     * broadcast.
     */
    private final List<IPhoneStateListener> phoneStateListeners = new ArrayList<>();

    /**
     * Starts false, so playback is not held back before the first broadcast arrives.
     */
    private boolean phoneStatePause = false;

    public void addListener(IPhoneStateListener listener) {
        if (!phoneStateListeners.contains(listener)) {
            phoneStateListeners.add(listener);
        }
    }

    public boolean getPhoneStatePause() {
        return phoneStatePause;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (TextUtils.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, intentAction)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // Iterating a copy lets a listener remove itself from inside pause() or resume()
            // without a ConcurrentModificationException.
            final IPhoneStateListener[] listeners = phoneStateListeners.toArray(new IPhoneStateListener[]{});

            if (TextUtils.equals(state, TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                phoneStatePause = true;
                for (IPhoneStateListener listener : listeners) {
                    listener.pause();
                }
            } else if (TextUtils.equals(state, TelephonyManager.EXTRA_STATE_RINGING)) {
                phoneStatePause = true;
                for (IPhoneStateListener listener : listeners) {
                    listener.pause();
                }
            } else if (TextUtils.equals(state, TelephonyManager.EXTRA_STATE_IDLE)) {
                // Every listener is resumed on idle, even when no call preceded it.
                phoneStatePause = false;
                for (IPhoneStateListener listener : listeners) {
                    listener.resume();
                }
            } else {
                // A missing or unknown state leaves the flag unchanged and skips the log line.
                return;
            }

            Log.d(TAG, "onReceive() called with: state = [" + state + "], intent = [" + intentAction + "]");
        }
    }

    /**
     * Removing a listener that was never added changes nothing.
     */
    public void removeListener(IPhoneStateListener listener) {
        phoneStateListeners.remove(listener);
    }
}
