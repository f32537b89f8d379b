/*
 * Detects device shakes from the accelerometer and reports each one to an OnShakedListener. The
 * constructor looks up the sensor, register starts delivery, and unregister stops it. The inner
 * listener throttles samples and measures how fast acceleration changes between them. Once the
 * rate passes a threshold it fires the callback. It then blocks further callbacks for one second
 * through the outer isOnShaked flag, which a runnable posted to the UI thread clears.
 */
package com.priberix.partner.framework.util.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.priberix.gacommon.base.ThreadUtils;

public class ShakeManger {
    private SensorManager mSensorManager;
    private ShakeListener mShakeListener;
    private Sensor mAccelerometerSensor;
    /**
     * Set while a shake has been reported and the one-second quiet period is still running, so a
     * single shake cannot fire the callback repeatedly.
     */
    private boolean isOnShaked;

    public ShakeManger(Context context, OnShakedListener listener) {
        mShakeListener = new ShakeListener(listener);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public void register() {
        // Devices without a sensor service or an accelerometer simply never report shakes;
        // register does nothing there.
        if (mSensorManager != null && mAccelerometerSensor != null) {
            mSensorManager.registerListener(mShakeListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Unregistering is still attempted when no accelerometer was found, because only the sensor
     * service is needed to remove the listener.
     */
    public void unregister() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mShakeListener);
        }
    }

    public class ShakeListener implements SensorEventListener {
        static final int UPDATE_INTERVAL = 100;    // 傳感器檢測最小間隔（毫秒）

        public int shakeThreshold = 6500; // 摇晃检测阈值
        private OnShakedListener mOnShakedListener;

        long mLastUpdateTime;    // 上次檢測時間
        float mLastX;
        float mLastY;
        float mLastZ;

        public ShakeListener(OnShakedListener listener) {
            mOnShakedListener = listener;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Samples arriving less than 100 ms after the last accepted one are dropped without
            // updating the stored values. The first sample compares against a zero timestamp, so
            // its huge interval makes its speed negligible.
            long currentTime = System.currentTimeMillis();
            long timeInterval = (currentTime - mLastUpdateTime);
            if (timeInterval < UPDATE_INTERVAL) return;
            mLastUpdateTime = currentTime;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // 前后两个值偏移量
            float deltaX = x - mLastX;
            float deltaY = y - mLastY;
            float deltaZ = z - mLastZ;

            mLastX = x;
            mLastY = y;
            mLastZ = z;
            // This is the change in acceleration per millisecond, scaled by 10000. For example,
            // samples 100 ms apart give speed = delta × 100, so the 6500 threshold needs a
            // combined change above 65 between readings.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
            if (speed > shakeThreshold) {
                if (!isOnShaked) {
                    isOnShaked = true;
                    mOnShakedListener.onShaked();

                    // The flag is cleared one second later on the UI thread, which re-enables
                    // shake reporting.
                    ThreadUtils.postOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            isOnShaked = false;
                        }
                    }, 1 * 1000);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    public interface OnShakedListener {
        void onShaked();
    }
}
