/*
 * Detects phone shakes from accelerometer samples and reports them through a ShakeListener. resume
 * registers for the default accelerometer and pause unregisters it. onSensorChanged compares each
 * accepted sample with the previous one and calls the callback after enough consecutive fast
 * movements outside a cooldown.
 */
package com.melteno.garsabex.toolkit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import io.github.galvodex.droidfix.AntilazyLoad;

public class SensorEventListener implements android.hardware.SensorEventListener {

    private static final int SPEED_1 = 20;
    private static final int SPEED_2 = 20;
    private static final int UPDATE_INTERVAL_TIME = 100;
    private static final int UPDATE_SHAKE_TIME = 3000;

    private Context context;
    private long lastUpdateTime, lastShakeTime;
    private float lastX, lastY, lastZ;
    private int count = 0;

    private SensorManager mSensorManager;
    private ShakeListener mCallback;

    public SensorEventListener(Context context) {
        this.context = context;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void setShakeCallback(ShakeListener callback) {
        mCallback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;

        // 防抖动
        if (timeInterval < UPDATE_INTERVAL_TIME) return;

        lastUpdateTime = currentUpdateTime;

        // 获得x,y,z坐标
        float dx = event.values[0] - lastX;
        float dy = event.values[1] - lastY;
        float dz = event.values[2] - lastZ;

        // 判断晃动速度是否超过某个阈值
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / timeInterval * 100;
        if ((int) speed >= SPEED_1) {
            count++;
            boolean isTrueShaking = (currentUpdateTime - lastShakeTime) > UPDATE_SHAKE_TIME;

            // 判断是否达到了执行要求
            if (count > 1 && isTrueShaking) {
                // 执行操作
                oShake();
            }
            // Moving the time forward means the next sample is accepted only 200 ms or more after
            // this one.
            lastUpdateTime += UPDATE_INTERVAL_TIME;
        } else {
            count = 0;
        }

        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];
    }

    private void oShake() {
        if (mCallback != null) {
            mCallback.onShake();
            lastShakeTime = System.currentTimeMillis();
            // Without a callback, count and lastShakeTime are not reset.
            count = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void resume() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager == null) {
                return;
            }
        }
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void pause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    public void destroy() {
        // resume must not be called after destroy, because it would use the null context.
        this.context = null;
        this.mSensorManager = null;
    }

    public interface ShakeListener {
        void onShake();
    }
}
