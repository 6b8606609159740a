/*
 * Owns the single accelerometer subscription for the camera and fans each sample out to three
 * detectors: shake, then orientation, then stability. The instance is created lazily from the SDK
 * context. register and resume start delivery at the UI rate, while unregister and stop end it.
 * Listeners handed to the setters go to the matching detector, and release unregisters and then
 * resets every detector. If construction fails part way, the remaining fields stay null, and every
 * method that uses them checks for null first.
 */
package com.ixsatra.search.camera.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixsatra.search.SearchSdk;

public class SensorHub
    implements SensorEventListener {


  private static SensorHub instance;
  private SensorManager sensorManager;

  private Sensor accelerometer;

  private ShakeDetector shakeDetector;
  private StabilityDetector stabilityDetector;
  private OrientationDetector orientationDetector;

  private SensorHub() {
    try {
      sensorManager =
          (SensorManager) SearchSdk.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
      accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

      shakeDetector = new ShakeDetector();
      stabilityDetector = new StabilityDetector();
      orientationDetector = new OrientationDetector();

    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Synchronized so that concurrent first calls share one instance.
   */
  public synchronized static SensorHub getInstance() {
    if (instance == null) {
      instance = new SensorHub();
    }
    return instance;
  }

  public void resetDetectors() {
    // Unregistering first stops new samples before the detectors are reset.
    unregister();
    resetDetector(shakeDetector);
    resetDetector(orientationDetector);
    resetDetector(stabilityDetector);

  }

  public void register() {
    // Without a sensor service or accelerometer this does nothing, so the detectors never receive
    // data.
    if (sensorManager != null && accelerometer != null) {
      sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }
  }

  public void unregister() {

    if (sensorManager != null && accelerometer != null) {
      sensorManager.unregisterListener(this, accelerometer);
    }
  }

  /**
   * Stops the events while the camera is paused.
   */
  public void stop() {
    unregister();
  }

  public void resume() {
    register();
  }

  /**
   * Stops the events and resets every detector when the camera screen goes.
   */
  public void release() {
    resetDetectors();
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Raw accelerometer readings in m/s² along the device's x, y and z axes, gravity included.
    float x = event.values[0]; // 获取Android X轴
    float y = event.values[1];  // 获取Android Y轴
    float z = event.values[2]; // 获取Android Z轴


    // Each detector throttles itself, so every one sees every event and decides on its own whether
    // to act.
    dispatchSensorData(shakeDetector,x,y,z);
    dispatchSensorData(orientationDetector,x,y,z);
    dispatchSensorData(stabilityDetector,x,y,z);



  }

  private void resetDetector(SensorDataListener sensorDataListener) {
    if(sensorDataListener!=null){
      sensorDataListener.reset();
    }
  }

  private void dispatchSensorData(SensorDataListener sensorDataListener,float x, float y, float z) {
    if(sensorDataListener!=null){
      sensorDataListener.onSensorData(x, y, z);
    }
  }

  public void setShakeListener(ShakeListener shakeListener) {
    if (shakeDetector != null){
      shakeDetector.setShakeListener(shakeListener);
    }
  }

  public void setOrientationListener(OrientationListener orientationListener) {
    if (orientationDetector != null){
      orientationDetector.setOrientationListener(orientationListener);
    }
  }

  public void setStableListener(StableListener stableListener) {
    if (stabilityDetector != null){
      stabilityDetector.setStableListener(stableListener);
    }
  }

  public interface StableListener {
    void onStableChanged(boolean isChanged);
  }

  public interface OrientationListener {
    void onOrientationChanged(int fromDegrees, int targetDegrees);
    void onFlatChanged(boolean nowFlat);
  }

  public interface ShakeListener {
    void onShake();
    void onShakeSettled();
  }
}
