package com.ixsatra.search.camera.core;

import android.graphics.Bitmap;

/**
 * What CameraPreviewWrapper reports to the camera screen, and what it asks of it.
 */
public interface CameraCallback {

    /**
     * The device orientation in degrees (0, 90 or 270).
     */
    int getCurrentOrientation();

    /**
     * The camera could not be opened or its preview could not be started.
     */
    void onCameraError(int error, String message);

    /**
     * @param reused true when the already open camera was restarted, false when it was just opened
     * @param width  preview width in the camera's (landscape) frame
     * @param height preview height in the camera's (landscape) frame
     */
    void onPreviewStarted(boolean reused, int width, int height);

    /**
     * The captured frame, turned upright for the screen and cut to what the preview showed.
     */
    void onPhotoCaptured(Bitmap bitmap);

    /**
     * The flash (torch) state of the camera, reported when it changes.
     */
    void setFlash(boolean flashOn);
}
