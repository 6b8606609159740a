/*
 * Turns accelerometer samples, at most one per 500 ms, into screen-orientation turns and a flat
 * flag for the orientation listener. onSensorData finds the angle of gravity in the x–y plane.
 * updateRotation snaps that angle to a quadrant code and degrees. notifyOrientation reports the
 * from and to degrees only when the code changes, and keeps the code and degrees between samples.
 */
package com.ixsatra.search.camera.sensor;

public class OrientationDetector implements SensorDataListener {
    private static final int MIN_SAMPLE_INTERVAL_MS = 500;
    private static final double FLAT_THRESHOLD = 8.6;


    private SensorHub.OrientationListener listener;
    private long lastUpdateTime = 0;
    private int currentOrientation = 0;
    private int lastDegrees = 0;

    @Override
    public void onSensorData(float x, float y, float z) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < MIN_SAMPLE_INTERVAL_MS) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        if (listener == null) {
            return;
        }

        // Cosine of gravity's angle from the y axis, clamped so that rounding just past ±1 cannot
        // break acos.
        double orientation = y / Math.sqrt(x * x + y * y);
        if (orientation > 1) {
            orientation = 1;
        } else if (orientation < -1) {
            orientation = -1;
        }
        orientation = Math.acos(orientation);// 弧度
        boolean nowFlat = z >= FLAT_THRESHOLD;
        if (x < 0) { //判定横竖屏，限定方向在Y轴左侧。
            orientation = 2 * Math.PI - orientation; // 沿着rotation相反方向旋转
        }
        // The int cast truncates the 0..2π radians to a code: x=9.8, y=0 gives 1.57, so code 1
        // (90°); x=-9.8, y=0 gives 4.71, so code 4 (-90°).
        updateRotation((int) orientation);
        listener.onFlatChanged(nowFlat);
    }


    private void updateRotation(int rotation) {
        if (rotation == 2) {
            rotation = 1;
        }

        if (rotation == 5) {
            rotation = 4;
        }
        if (rotation == 6) {
            rotation = 0;
        }
        int degrees = 0;
        switch (rotation) {
            case 1:
                degrees = 90;
                break;
            case 3:
                // Codes 3 and 4 take their sign from the current code so that a 3↔4 switch turns
                // 90° rather than 270°: going from 3 to 4 reports 180→270, and going from 4 to 3
                // reports -90→-180.
                degrees = currentOrientation == 4 ? -180 : 180;
                break;
            case 4:
                degrees =
                        currentOrientation == 3 ? 270
                                : -90;
                break;
        }
        notifyOrientation(rotation, degrees);
    }

    private void notifyOrientation(int newOrientation, int newDegrees) {
        if (newOrientation != currentOrientation) {
            if (lastDegrees == 270) {
                newDegrees = 360;
            }
            if(listener!=null)
            listener.onOrientationChanged(lastDegrees, newDegrees);

            //防止相邻需要动画的不一致，异常跳变360 或 -90
            if (newOrientation == 4 && currentOrientation == 3) {
                lastDegrees = -90;
            } else if (currentOrientation == 4 && newOrientation == 3) {
                lastDegrees = 180;
            } else {
                lastDegrees = newDegrees;
            }
            currentOrientation = newOrientation;
        }
    }


    @Override
    public void reset() {

    }

    public void setOrientationListener(SensorHub.OrientationListener listener) {
        this.listener = listener;
    }
}
