/*
 * Static helpers around the legacy android.hardware.Camera API: focus-mode and format checks,
 * preview size selection, torch control, opening a back camera, focus and metering areas, and
 * turning preview frames into bitmaps. Preview sizing runs through getPreviewSize, which sorts the
 * supported sizes by width. choosePreviewSize then calls findBestSize to match the screen shape
 * and applies the width cap from getMaxPreviewWidth. Frames go through yuvToBitmap and can then be
 * center-cropped with cropToRatio or drawn with the matrix from getFillMatrix. The parameter
 * setters read the camera's parameters, change them and write them back with setParameters.
 */
package com.ixsatra.search.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.utils.ImageUtils;
import com.ixsatra.search.utils.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraUtils {

    /**
     * A null list counts as unsupported; value itself must not be null, since equals is called on
     * it.
     */
    public static boolean isFocusModeSupported(List<String> supportedFocusModes, String value) {// 判断是否支持某种对焦模式
        if (supportedFocusModes == null) {
            return false;
        }
        for (int i = 0; i < supportedFocusModes.size(); i++) {
            if (value.equals(supportedFocusModes.get(i))) {
                Log.i("JCameraView", "FocusMode supported " + value);
                return true;
            }
        }
        Log.i("JCameraView", "FocusMode not supported " + value);
        return false;
    }


    private static int getMaxPreviewWidth() {

        // Devices on API level 26 or lower cap the preview width at 1280, newer ones at 1920.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.O) {
            return 1280;
        } else {
            return 1920;
        }

    }

    /**
     * Picks the size whose height is nearest the screen width. It looks first among sizes whose
     * shape matches the screen within 0.1, then among all sizes if none match, and returns null
     * only for a null list.
     */
    private static Camera.Size findBestSize(List<Camera.Size> list, Point screenSize) {
        // Long side over short side of a portrait screen, compared with width over height of the
        // landscape sizes; a 1080×1920 screen gives 1.78, and so does a 1920×1080 size.
        double screenRatio = (double) screenSize.y / screenSize.x;

        if (list == null) {
            return null;
        }

        Camera.Size bestSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : list) {
            double previewRatio = (double) size.width / size.height;
            if (Math.abs(previewRatio - screenRatio) > 0.1) {
                continue;
            }
            // On a tie the earlier size is kept, which after getPreviewSize's sort is the narrower
            // one.
            if (Math.abs(size.height - screenSize.x) < minDiff) {
                bestSize = size;
                minDiff = Math.abs(size.height - screenSize.x);
            }
        }

        // No size matched the shape, so the search is repeated on height alone.
        if (bestSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : list) {
                if (Math.abs(size.height - screenSize.x) < minDiff) {
                    bestSize = size;
                    minDiff = Math.abs(size.height - screenSize.x);
                }
            }
        }
        return bestSize;
    }


    /**
     * The list must be non-null; each Integer entry is unboxed for the comparison.
     */
    public static boolean isFormatSupported(List<Integer> formats, int jpegFormat) {
        for (int i = 0; i < formats.size(); i++) {
            if (jpegFormat == formats.get(i)) {
                Log.i("JCameraView", "Formats supported " + jpegFormat);
                return true;
            }
        }
        Log.i("JCameraView", "Formats not supported " + jpegFormat);
        return false;
    }


    public static Camera.Size getPreviewSize(Camera.Parameters parameters, Context context) {

        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        if (supportedPreviewSizes != null && supportedPreviewSizes.size() > 0) {
            if (supportedPreviewSizes.size() == 1) {
                return supportedPreviewSizes.get(0);
            }

            // Sorts in place by ascending width so that the last entry is the widest;
            // choosePreviewSize relies on that order.
            Collections.sort(supportedPreviewSizes, (o1, o2) -> o1.width == o2.width ? 0 : o1.width > o2.width ? 1 : -1);
            return choosePreviewSize(supportedPreviewSizes, getScreenSize(context));
        }
        return null;
    }

    /**
     * If the widest size is under the cap, it is returned. Otherwise the screen match is returned
     * when its width reaches the cap; if not, it is removed from the given list and the choice
     * repeats. For example, with cap 1920 and widths 640, 1280, 1920 and 3840, a 1280×720 match is
     * dropped and the next pass may return 1920×1080. The widest entry is never the one removed.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> supportedPreviewSizes, Point point) {
        if (supportedPreviewSizes.size() == 1) return supportedPreviewSizes.get(0);
        Camera.Size screenSize = findBestSize(supportedPreviewSizes, point);
        Camera.Size maxSize = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);
        if (maxSize.width < getMaxPreviewWidth()) return maxSize;
        if (screenSize.width < getMaxPreviewWidth()) {
            supportedPreviewSizes.remove(screenSize);
            return choosePreviewSize(supportedPreviewSizes, point);
        }
        return screenSize;
    }

    private static Point getScreenSize(Context context) {
        Point point = new Point();
        point.x = ScreenUtils.getScreenWidth(context);
        point.y = ScreenUtils.getScreenHeight(context);
        return point;
    }


    /**
     * Sets torch or off only when the device lists that mode and it isn't already active. A null
     * camera, null parameters or a null flash-mode list logs and returns, and any exception from
     * the camera is logged and swallowed.
     */
    public static void setTorch(Camera camera, boolean open) {
        if (camera == null) {
            KLog.error("JCameraViewCameraParamUtil Camera == null");
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                KLog.error("JCameraViewCameraParamUtil Camera.Parameters == null");
                return;
            }

            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes == null) {
                KLog.error("JCameraViewCameraParamUtil getSupportedFlashModes == null");
                return;
            }
            String currentFlashMode = parameters.getFlashMode();
            if (open) {
                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(currentFlashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                }
            } else {
                if (!Camera.Parameters.FLASH_MODE_OFF.equals(currentFlashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                }
            }

            // The parameters are written back even when no mode changed.
            camera.setParameters(parameters);
        }catch (Exception exception){
            exception.printStackTrace();
            KLog.error("JCameraViewCameraParamUtil turnLightOn error:"+exception.getMessage());
        }
    }


    /**
     * 获取Camera实例
     *
     * @return
     */
    public static Camera openCamera() throws Exception {

        // CAMERA_FACING_BACK is passed as a camera id; in openCameraById it only decides whether
        // one retry with id 1 is made.
        return openCameraById(Camera.CameraInfo.CAMERA_FACING_BACK);
    }


    private static Camera openCameraById(int cameraId) throws Exception {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        Camera camera = null;
        // Every id is tried, and each back-facing camera that opens releases the one before it, so
        // the last back-facing camera opened is kept. An id that throws leaves the earlier result
        // in place.
        for (int i = 0; i < numCameras; i++) {
            try {
                camera = openBackCamera(camera, cameraInfo, i);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // With no back-facing camera opened, id 0 is opened directly; an exception here leaves the
        // method.
        if (camera == null) {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        // The retry passes 1, so it runs the same scan once more and does not recurse again.
        if (camera == null && cameraId == 0) {
            camera = openCameraById(1);
        }
        return camera;
    }

    /**
     * Returns pCamera unchanged for non-back cameras, so the scan keeps the last back-facing
     * camera opened; the one it replaces is released.
     */
    private static Camera openBackCamera(Camera pCamera, Camera.CameraInfo cameraInfo, int id) throws Exception {
        Camera.getCameraInfo(id, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (pCamera != null) {
                pCamera.release();
            }
            pCamera = Camera.open(id);
        }
        return pCamera;
    }


    /**
     * 去除焦点区域
     *
     * @param pCamera
     */
    public static void clearFocusArea(Camera pCamera) {
        // Failures while reading or writing the parameters are logged and swallowed, so callers
        // never see them.
        try {
            Camera.Parameters p = pCamera.getParameters();
            // Areas are cleared only on devices that support at least one; null lets the camera
            // choose its own areas again.
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(null);
            }
            if (p.getMaxNumMeteringAreas() > 0) {
                p.setMeteringAreas(null);
            }
            pCamera.setParameters(p);

        } catch (Exception e) {
            e.printStackTrace();
            KLog.error("JCameraViewCameraParamUtil removeFocusArea error:" + e.getMessage());
        }
    }


    /**
     * 设置自动对焦
     *
     * @param camera
     * @param focusRect
     * @param meteringRect
     */
    public static void setFocusArea(Camera camera, Rect focusRect, Rect meteringRect) {
        // Unlike clearFocusArea this has no try/catch, so camera exceptions reach the caller. Both
        // rects must already be in the camera's -1000..1000 area coordinates.
        Camera.Parameters p = camera.getParameters();
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (p.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // A single area with weight 1000, the top of the range Camera.Area accepts.
            focusAreas.add(new Camera.Area(focusRect, 1000));
            p.setFocusAreas(focusAreas);
        }
        if (p.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            p.setMeteringAreas(meteringAreas);
        }
        camera.setParameters(p);
    }

    /**
     * Builds an upright bitmap from an NV21 frame in three steps: it compresses the frame to JPEG
     * at quality 100, decodes it as RGB_565 (two bytes per pixel), and rotates it by 90 minus
     * rotation. For example, rotation 0 turns the frame 90°, and rotation 90 leaves it as it is.
     */
    public static Bitmap yuvToBitmap(byte[] nv21, int rotation, int width, int height) {
        // step 1 yuv to jpg
        YuvImage yuvimage = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvimage.compressToJpeg(new Rect(0, 0, yuvimage.getWidth(), yuvimage.getHeight()), 100, baos);
        // step 2 decode byte[] to rgb565 bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap rawBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, options);
        //step 3 rotate the bitmap
        Bitmap realBitmap = ImageUtils.rotateBitmapKeepSource(rawBitmap, 90 - rotation);

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            KLog.error("JCameraViewCameraParamUtil getBitmapByYuv error:" + e.getMessage());
        }
        return realBitmap;
    }

    /**
     * 从中心裁剪到保持宽高比ratio
     */
    public static Bitmap cropToRatio(Bitmap source, int targetW, int targetH) {
        // Center-crops source to the targetW:targetH shape and recycles source whenever a crop is
        // made. When the shapes already match, source itself comes back unrecycled, so callers
        // must not reuse source unless it was returned.
        if (source == null) {
            return  null;
        }
        float scaleW = (float) targetW / source.getWidth();
        float scaleH = (float) targetH / source.getHeight();

        // A smaller width scale means the source is relatively wider than the target, so width is
        // cut. For example, 1920×1080 cropped to the shape of 1080×1920 gives newWidth
        // 1080·1080/1920 = 607, starting at x = (1920-607)/2 = 656.
        if (scaleW < scaleH) {
            int newWidth = (int) ((float) source.getHeight() * targetW / targetH);
            Bitmap crop =Bitmap.createBitmap(source, (source.getWidth() - newWidth) / 2, 0, newWidth, source.getHeight());
            if (!source.isRecycled()){
                source.recycle();
            }
            return crop;
        } else if (scaleW > scaleH) {
            // Otherwise the source is relatively taller, and the middle rows are kept the same
            // way.
            int newHeight = (int) ((float) source.getWidth() * targetH / targetW);
            Bitmap crop = Bitmap.createBitmap(source, 0, (source.getHeight() - newHeight) / 2, source.getWidth(), newHeight);
            if (!source.isRecycled()){
                source.recycle();
            }
            return crop;
        }
        return source;
    }


    /** 填充整个屏幕，保持比例，多余裁剪，居中显示 */
    public static Matrix getFillMatrix(int screenW, int screenH, int imgW, int imgH) {
        // 计算比例
        float scaleX = 1, scaleY = 1;
        // The matrix assumes content laid out at screen size and stretches one axis by the ratio
        // of the two ratios. The content then takes the image's shape while still covering the
        // screen.
        float imgRatio = (float)imgW / imgH;
        float screenRatio = (float)screenW / screenH;

        // For example, a 1080×1920 screen (0.5625) and a 1080×1440 image (0.75) give scaleX ≈
        // 1.33, so the width becomes 1440 and dx = (1080-1440)/2 = -180 centers the overflow.
        // Equal ratios give scale 1 and no shift.
        if (screenRatio < imgRatio) {
            // 屏幕更“瘦”，纵向填满，横向超出
            scaleX = imgRatio / screenRatio;
        } else {
            // 屏幕更“胖”，横向填满，纵向超出
            scaleY = screenRatio / imgRatio;
        }

        // 平移，使居中
        float dx = (screenW - screenW * scaleX) / 2.0f;
        float dy = (screenH - screenH * scaleY) / 2.0f;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);      // 缩放（铺满屏幕）
        // Because the translate comes after the scale, the shift is applied in screen pixels.
        matrix.postTranslate(dx, dy);          // 平移（居中）

        return matrix;
    }



}
