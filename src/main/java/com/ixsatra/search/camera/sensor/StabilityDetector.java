/*
 * Every 500 ms, reports through onStableChanged whether the device moved, passing true for moved
 * and false for still. It does nothing without a listener, and the first sample only starts the
 * clock.
 */
package com.ixsatra.search.camera.sensor;

public class StabilityDetector implements SensorDataListener {
    private SensorHub.StableListener listener;
    private long lastTime;
    private float lastX;
    private float lastY;
    private float lastZ;


    @Override
    public void onSensorData(float x, float y, float z) {
        if (listener == null) {
            return;
        }
        if (lastTime == 0){
            lastTime = System.currentTimeMillis();
            return;
        }
        if (System.currentTimeMillis() - lastTime >= 500) {
            lastTime = System.currentTimeMillis();
        } else {
            return;
        }

        // Compared with the position stored at the last detected move, not the previous sample, so
        // slow drift adds up until it passes 0.15 on x or 0.2 on y or z.
        boolean isStable = Math.abs(lastX - x) < 0.15 &&
                Math.abs(lastY - y) < 0.2 &&
                Math.abs(lastZ - z) < 0.2;

        if (!isStable) {
            lastX = x;
            lastY = y;
            lastZ = z;
            listener.onStableChanged(true);
        } else {
            listener.onStableChanged(false);
        }


    }




    @Override
    public void reset() {

    }

    public void setStableListener(SensorHub.StableListener listener) {
        this.listener = listener;
    }
}
