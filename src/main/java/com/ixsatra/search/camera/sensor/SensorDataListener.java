package com.ixsatra.search.camera.sensor;

/**
 * Receives raw accelerometer axes from SensorHub; reset follows unregistering.
 */
public interface SensorDataListener {
    /**
     * 传感器数据
     * @param x
     * @param y
     * @param z
     */
    public void onSensorData(float x, float y, float z);

    /**
     * 重置
     */
    public void reset();
}
