/*
 * Drives an Android camera1 Camera through opening, configuring, previewing, one-shot frame
 * capture and closing, and reports each outcome to a CameraCallback. Both setCallback and the
 * texture's onAvailable lead to start(), so the preview begins only once a callback and a
 * SurfaceTexture both exist, whichever comes first. The camera, previewSize, surface, previewing
 * and released fields are shared by every entry point, and each checks them before it touches the
 * camera. Captured frames are converted in an Rx chain held in a CompositeDisposable, which stop()
 * clears.
 */
package com.ixsatra.search.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.base.base_http.util.RxSchedulers;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.camera.core.CameraCallback;
import com.ixsatra.search.camera.utils.CameraUtils;
import com.ixsatra.search.camera.view.CameraPreviewHelper;
import com.ixsatra.search.camera.view.PreviewListener;
import com.ixsatra.search.camera.view.PreviewTextureView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The camera1 preview of the back camera on a PreviewTextureView. The camera is opened once a
 * callback is set; the preview starts as soon as the view's surface is available too. stop()
 * hands the camera back to the system, resume()/restart() take it again.
 */
public class CameraPreviewWrapper implements PreviewListener {
    /**
     * Codes passed to onCameraError: ERROR_OPEN when opening or configuring fails, ERROR_PREVIEW
     * when setting the texture or starting the preview fails.
     */
    public static final int ERROR_OPEN = 1;
    public static final int ERROR_PREVIEW = 2;

    private final FragmentActivity activity;
    private final PreviewTextureView previewView;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CameraCallback callback;
    private Camera camera;
    private Camera.Size previewSize;
    private SurfaceTexture surface;
    private boolean previewing;
    /**
     * Set only by release(); after that start() returns at once, so neither resume() nor restart()
     * can reopen the camera.
     */
    private boolean released;

    public CameraPreviewWrapper(FragmentActivity activity) {
        this.activity = activity;
        previewView = new PreviewTextureView(activity);
        previewView.setListener(this);
    }

    public View getView() {
        return previewView;
    }

    /**
     * Stores the callback and opens the camera when it is not open yet.
     */
    public void setCallback(CameraCallback callback) {
        this.callback = callback;
        start();
    }

    /**
     * Starts the preview again, reopening the camera when stop() closed it.
     */
    public void restart() {
        // Clearing previewing lets start() run startPreview again on the same open camera, which
        // then reports reused as true.
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
        start();
    }

    /**
     * Stops the preview and closes the camera; the torch goes out with it.
     */
    public void stop() {
        // Clearing first drops any capture still being converted, so onPhotoCaptured does not fire
        // after the camera is closed.
        disposables.clear();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            KLog.error("CameraPreviewWrapper stop error:" + e.getMessage());
        }
        // Reset even when stopPreview or release threw, so the next start() opens a new camera
        // instead of reusing this one.
        camera = null;
        previewing = false;
        if (callback != null) {
            callback.setFlash(false);
        }
    }

    public void resume() {
        start();
    }

    public void release() {
        stop();
        released = true;
        callback = null;
    }

    public void setFlashEnabled(boolean enabled) {
        if (camera == null) {
            return;
        }
        CameraUtils.setTorch(camera, enabled);
        if (callback != null) {
            // Reads the flash mode back from the camera instead of echoing enabled, so the
            // callback learns whether the torch actually came on.
            callback.setFlash(Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
        }
    }

    /**
     * Rects are in the camera's -1000..1000 space. On failure the areas fall back to the defaults.
     */
    public void focus(Rect tapRect, Rect meteringRect) {
        if (camera == null || !previewing) {
            return;
        }
        try {
            camera.cancelAutoFocus();
            CameraUtils.setFocusArea(camera, tapRect, meteringRect);
            camera.autoFocus((success, cam) -> KLog.debug("CameraPreviewWrapper focus success:" + success));
        } catch (Exception e) {
            KLog.error("CameraPreviewWrapper focus error:" + e.getMessage());
            CameraUtils.clearFocusArea(camera);
        }
    }

    /**
     * Takes the next preview frame, turns it upright, cuts it to the shown part of the preview
     * (off the main thread) and hands it to onPhotoCaptured.
     */
    public void takePicture() {
        if (camera == null || !previewing || previewSize == null) {
            KLog.error("CameraPreviewWrapper takePicture: camera not previewing");
            return;
        }
        // Read before the frame arrives and captured by the lambdas, so a later stop or layout
        // change does not alter the sizes used for this capture.
        final int width = previewSize.width;
        final int height = previewSize.height;
        final int rotation = getDisplayRotation();
        final int viewWidth = previewView.getWidth();
        final int viewHeight = previewView.getHeight();
        camera.setOneShotPreviewCallback((data, cam) -> disposables.add(Observable.fromCallable(() -> {
            Bitmap bitmap = CameraUtils.yuvToBitmap(data, rotation, width, height);
            // A view that has not been laid out yet reports 0 here; the whole upright frame is
            // then delivered uncropped.
            if (viewWidth > 0 && viewHeight > 0) {
                bitmap = CameraUtils.cropToRatio(bitmap, viewWidth, viewHeight);
            }
            return bitmap;
        }).compose(RxSchedulers.<Bitmap>ioToMainTransformer())
                .subscribe(bitmap -> {
                    // Checked again because release() may have set callback to null while the
                    // frame was being converted.
                    if (callback != null) {
                        callback.onPhotoCaptured(bitmap);
                    }
                }, throwable -> KLog.error("CameraPreviewWrapper takePicture error:" + throwable.getMessage()))));
    }

    private void start() {
        if (released || callback == null) {
            return;
        }
        // True when the camera was already open (after restart() or a new surface), false when
        // this call opens it.
        boolean reused = camera != null;
        if (camera == null) {
            try {
                camera = CameraUtils.openCamera();
                // Throwing routes a null camera through the same error path as an exception, so
                // the callback always hears of the failure.
                if (camera == null) {
                    throw new IllegalStateException("no camera");
                }
                configure();
            } catch (Exception e) {
                KLog.error("CameraPreviewWrapper open error:" + e.getMessage());
                // A camera that opened but failed in configure() is released here so it is not
                // left held.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                callback.onCameraError(ERROR_OPEN, e.getMessage());
                return;
            }
        }
        // Without a surface this call only opens the camera; onAvailable calls start() again to
        // begin the preview. The previewing check keeps a running preview from being started
        // twice.
        if (surface != null && !previewing) {
            startPreview(reused);
        }
    }

    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = CameraUtils.getPreviewSize(parameters, activity);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        if (CameraUtils.isFocusModeSupported(parameters.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // Read back after setParameters so previewSize holds the size the camera really uses, even
        // when getPreviewSize returned null and no size was requested.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setDisplayOrientation(getDisplayOrientation());
    }

    private void startPreview(boolean reused) {
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
            // Set only after startPreview succeeded; if it throws, previewing stays false and a
            // later start() tries again.
            previewing = true;
            CameraPreviewHelper.applyTransform(previewView, previewSize.width, previewSize.height);
            callback.onPreviewStarted(reused, previewSize.width, previewSize.height);
        } catch (Exception e) {
            KLog.error("CameraPreviewWrapper preview error:" + e.getMessage());
            callback.onCameraError(ERROR_PREVIEW, e.getMessage());
        }
    }

    private int getDisplayRotation() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The (last, as CameraUtils.openCamera keeps it) back camera's sensor orientation against the display, as setDisplayOrientation wants it.
     */
    private int getDisplayOrientation() {
        // Used when no back camera is listed.
        int sensorOrientation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                sensorOrientation = info.orientation;
            }
        }
        // Example: sensor 90 in portrait (rotation 0) gives 90; sensor 90 with ROTATION_270 gives
        // (90 - 270 + 360) % 360 = 180.
        return (sensorOrientation - getDisplayRotation() + 360) % 360;
    }

    @Override
    public void onAvailable(Object surface) {
        this.surface = (SurfaceTexture) surface;
        start();
    }

    @Override
    public void onDestroyed(Object surface) {
        // The camera stays open; clearing surface and previewing lets the next onAvailable restart
        // the preview on it with reused true.
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
        this.surface = null;
    }

    @Override
    public void onSizeChanged(Object surface) {
        // previewSize is null until configure() has run, so no transform is applied before the
        // camera is open.
        if (previewSize != null) {
            CameraPreviewHelper.applyTransform(previewView, previewSize.width, previewSize.height);
        }
    }
}
