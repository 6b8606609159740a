/*
 * Flags shakes from how fast the acceleration vector changes between samples taken at least 70 ms
 * apart. A fast change calls onShake and a calm one calls onShakeSettled.
 */
package com.ixsatra.search.camera.sensor;

public class ShakeDetector implements SensorDataListener {
    private SensorHub.ShakeListener shakeListener;
    private long lastSampleTime;
    private long lastShakeTime=0;

    private float lastX;
    private float lastY;
    private float lastZ;

    @Override
    public void onSensorData(float x, float y, float z) {

        long now = System.currentTimeMillis();



        long deltaTime = now - lastSampleTime;
        if (deltaTime < 70) {
            return; // sample at most once every 70 ms
        }
        lastSampleTime = now;

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Length of the change per millisecond, times 8000; for example, a change of 1 m/s² over
        // 80 ms gives 100, which is exactly the shake threshold.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / deltaTime * 8000;
        if (speed >= 100) {
            if (shakeListener!=null){
                shakeListener.onShake();
            }
            lastShakeTime= System.currentTimeMillis();
        }else{
            long currentTimeMillis = System.currentTimeMillis();
            // Settled is sent on each calm sample more than 30 ms after the last shake, so it
            // repeats rather than firing once.
            if (shakeListener != null && (currentTimeMillis - lastShakeTime) > 30) {

                shakeListener.onShakeSettled();

            }
        }
    }

    @Override
    public void reset() {

    }

    public void setShakeListener(SensorHub.ShakeListener shakeListener) {
        this.shakeListener = shakeListener;
    }
}
