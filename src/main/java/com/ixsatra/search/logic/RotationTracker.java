/*
 * Snaps raw device angles from an OrientationEventListener to a rotation of 0, 90 or 270 and
 * reports each change to a RotationListener. enable and disable register and unregister the system
 * listener, while setEnabled separately gates whether angles are processed, so both are needed
 * before anything is reported. The SensorEventListener methods do nothing.
 */
package com.ixsatra.search.logic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;

/**
 * Tracks the rotation of the device.
 */
public class RotationTracker implements SensorEventListener {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OrientationEventListener orientationListener;
    private boolean enabled;
    private RotationTracker.RotationListener callback;
    /**
     * Starts at 0 and only ever holds 0, 90 or 270, since 180 is never stored.
     */
    private int currentRotation;

    public RotationTracker(Context context) {
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                // enabled starts false, so every angle is ignored until setEnabled(true).
                if (!enabled || degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                int rotation;
                if (degrees > 350 || degrees < 10) {
                    rotation = 0;
                } else if ((currentRotation == 270 && degrees >= 290)
                        || (currentRotation == 90 && degrees <= 70)) {
                    // Leaving a side needs less turning than reaching the plain 0 band above 350
                    // or below 10: at 270 any angle from 290 returns to 0, at 90 any angle up to
                    // 70 does. At 90, an angle of 65 gives 0 while 75 gives -1 and keeps 90.
                    rotation = 0;
                } else if (degrees > 80 && degrees < 100) {
                    rotation = 90;
                } else if (degrees > 170 && degrees < 190) {
                    rotation = 180;
                } else if (degrees > 260 && degrees < 280) {
                    rotation = 270;
                } else {
                    // -1 covers the gaps between bands and leaves the current rotation unchanged.
                    rotation = -1;
                }

                if (rotation != -1) {
                    if (rotation != currentRotation) {
                        // 180 is neither reported nor stored. The callback gets old and new values
                        // before currentRotation is updated, so getCurrentRotation inside it still
                        // returns the old one.
                        if (rotation != 180) {
                            if (callback != null) {
                                callback.onRotationChanged(currentRotation, rotation);
                            }
                            currentRotation = rotation;
                        }
                    }
                }
            }
        };
    }

    public void disable() {
        // The handler is static, so this clears whatever any instance posted through it.
        mainHandler.removeCallbacksAndMessages(null);
        orientationListener.disable();
    }

    public void enable() {
        orientationListener.enable();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCallback(RotationTracker.RotationListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public int getCurrentRotation() {
        return currentRotation;
    }

    /**
     * Listener that receives callbacks for device rotation changes.
     */
    public interface RotationListener {
        /**
         * Called each time the rotation changes.
         *
         * @param previousRotation Previous rotation.
         * @param newRotation      New rotation.
         */
        void onRotationChanged(int previousRotation, int newRotation);
    }
}
