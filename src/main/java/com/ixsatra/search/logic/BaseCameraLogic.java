/*
 * Runs a photo-taking screen inside a fragment's FrameLayout. attach stores the container and
 * fragment and adds a CameraView overlay; once camera permission is granted, startPreview puts a
 * CameraPreviewWrapper's view beneath that overlay and registers this object as its callback. Taps
 * arrive through the overlay callback. clickTakePhoto throttles and checks the limit before asking
 * the wrapper to capture. clickAlbum gets storage permission and launches a picker whose result is
 * read in onActivityResult; both paths feed TakePhotoManager. onResume, setPaused and onDestroy
 * pass the lifecycle on to the overlay, the wrapper and the SensorHub instance, and subclasses
 * decide when permission is asked and what follows.
 */
package com.ixsatra.search.logic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.base.dialog.QZAlertPopView;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.base.toast.ToastUtil;
import com.ixsatra.search.camera.CameraPreviewWrapper;
import com.ixsatra.search.camera.CameraView;
import com.ixsatra.search.camera.core.CameraCallback;
import com.ixsatra.search.camera.sensor.SensorHub;
import com.ixsatra.search.entity.MultiUploadEntity;
import com.ixsatra.search.logic.listener.SearchTypeProvider;
import com.ixsatra.search.logic.listener.TakePhotoView;
import com.ixsatra.search.logic.photo.TakePhotoManager;
import com.ixsatra.search.permission.PermissionRequester;
import com.ixsatra.search.permission.PermissionResult;
import com.ixsatra.search.ui.TakePhotoFragment;
import com.ixsatra.search.utils.ImageUtils;
import com.ixsatra.search.utils.TakeUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCameraLogic implements CameraCallback, SearchTypeProvider, TakePhotoView {
    /**
     * Set by attach and read by getActivity, so nearly every method needs attach to have run
     * first; the fragment's getActivity returns null once it has no activity.
     */
    private TakePhotoFragment takePhotoFragment;
    /**
     * Created lazily by initProcessor; while it is null, clickTakePhoto, clickAlbum and
     * onActivityResult return early and getModeKey returns null.
     */
    private TakePhotoManager photoProcessor;
    /**
     * Null until startPreview runs; requestCameraPermission afterwards restarts this same instance
     * instead of building a new one.
     */
    private CameraPreviewWrapper previewWrapper;
    private CameraView mCameraView;
    private FrameLayout containerLayout;
    /**
     * handleBack shows the exit dialog only while this list is non-empty, and its size is checked
     * against the processor's maximum before each capture.
     */
    private final List<MultiUploadEntity.UploadEntity> takenPhotos = new ArrayList<>();

    /**
     * Every component is null-checked, so this can run before a preview has been started. Nothing
     * stops unless needStop is set.
     */
    private void stopCamera(boolean needStop) {
        // With false nothing stops, so setPaused(false) does nothing in this class; a subclass has
        // to bring the camera back itself.
        if (!needStop) {
            return;
        }
        SensorHub.getInstance().stop();
        if (previewWrapper != null) {
            previewWrapper.stop();
        }

        if (mCameraView != null) {
            mCameraView.stop();
        }
    }

    /**
     * The fields must be set before openCamera, since replacePreview silently skips a null
     * container and the overlay is built from the fragment's activity.
     */
    public void attach(FrameLayout containerLayout, TakePhotoFragment takePhotoFragment) {
        this.containerLayout = containerLayout;
        this.takePhotoFragment = takePhotoFragment;
        openCamera();
    }

    private void openCamera() {
        mCameraView = new CameraView(getActivity());
        replacePreview(mCameraView);
        mCameraView.setTakeViewCallback(this);
        mCameraView.setCameraEnabled(isCameraEnabled());
        mCameraView.showTip("请平行拍摄试题", 5000, false, false);
    }

    @Override
    public void setFlashEnabled(boolean isOpen) {
        if (previewWrapper != null)
            previewWrapper.setFlashEnabled(isOpen);
    }

    @Override
    public void clickTakePhoto() {
        // elapsedRealtime is monotonic, so wall-clock changes cannot upset the throttle. A tap
        // less than 1500 after the last accepted one is dropped: of taps at 10000 and 11000 only
        // the first counts, while one at 11600 passes.
        long now = SystemClock.elapsedRealtime();
        if (now - clickTakePhotoTime < 1500) {
            KLog.error("clickTakePhoto: nowTime - clickTakePhotoTime < 1500");
            return;
        }
        // The time is stored before the checks below, so a tap they reject still opens a new 1500
        // window.
        clickTakePhotoTime = now;

        if (TakeUtils.checkIsIllegal(getActivity())
                || photoProcessor == null
                || mCameraView == null
                || previewWrapper == null) {
            KLog.error("clickTakePhoto: TakeUtils.checkIsIllegal(getActivity()) || " +
                    "searchTakeProxy == null" +
                    "|| mCameraView == null || previewCameraWrapper == null");
            return;
        }
        int maxCount = photoProcessor.getMaxPhotoCount();//最大拍摄数量
        // The limit and the current count go to TakeUtils.isOverMaxCount; when it reports over,
        // the toast names the limit, so a limit of 9 shows 最多拍摄9张.
        if (TakeUtils.isOverMaxCount(maxCount, takenPhotos.size())) {
            String msg = String.format("最多拍摄%s张", maxCount);
            ToastUtil.show(msg);
            KLog.error("clickTakePhoto: " + msg);
            return;
        }
        // The processor is paused before the wrapper is asked for a picture; nothing reaches the
        // wrapper when any check above fails.
        photoProcessor.onPause();
        previewWrapper.takePicture();
    }

    private long clickTakePhotoTime;

    /**
     * Guarded by isActivityAlive, so it does nothing when there is no activity or it is already
     * finishing or destroyed.
     */
    protected void finishActivity() {
        if (isActivityAlive()) {
            getActivity().finish();
        }
    }

    public FragmentActivity getActivity() {
        return takePhotoFragment.getActivity();
    }

    public TakePhotoFragment getTakePhotoFragment() {
        return takePhotoFragment;
    }

    public int getOrientation() {
        return mCameraView.getOrientation();
    }

    public String getModeKey() {
        if (photoProcessor != null)
            return photoProcessor.getModeKey();
        return null;
    }

    /**
     * The preview view goes in at index 0, below the overlay added by attach, and the overlay
     * starts handling touches only once a preview exists.
     */
    public void startPreview() {
        previewWrapper = new CameraPreviewWrapper(getActivity());
        View preview = previewWrapper.getView();
        replacePreview(preview);
        previewWrapper.setCallback(this);
        mCameraView.setDealTouch(true);
    }

    private boolean previewing;

    /**
     * Can be called more than once: the processor is built only the first time, while the
     * overlay's prepare runs on every call.
     */
    protected void initProcessor() {
        if (photoProcessor == null) {
            photoProcessor = new TakePhotoManager();
            photoProcessor.init(takePhotoFragment.getContext(), this);
        }
        if (mCameraView != null) {
            mCameraView.prepare();
        }
    }

    abstract protected boolean isCameraEnabled();

    /**
     * Called once the camera permission has been granted.
     */
    public abstract void onCameraPermissionGranted();

    public boolean isActivityAlive() {
        return getActivity() != null
                && !getActivity().isDestroyed()
                && !getActivity().isFinishing();
    }

    /**
     * Returns true when the exit dialog consumes the back press; false leaves it to the caller, as
     * clickClose does by finishing.
     */
    public boolean handleBack() {
        if (!takenPhotos.isEmpty()) {
            showExitDialog();
            return true;
        }
        return false;
    }

    public void onDestroy() {
        if (photoProcessor != null) {
            photoProcessor.release();
        }
        // The camera view is released also when no preview was ever started.
        if (previewWrapper != null && containerLayout != null) {
            previewWrapper.release();
            containerLayout.removeView(previewWrapper.getView());
        }
        if (mCameraView != null) {
            mCameraView.release();
        }
        // SensorHub is reached through getInstance, so this releases the same object that
        // setPaused stops and onResume resumes.
        SensorHub.getInstance().release();
    }

    public void onResume() {
        if (mCameraView != null) {
            mCameraView.resume();
        }
        if (previewWrapper != null) {
            previewWrapper.resume();
        }
        SensorHub.getInstance().resume();
    }

    @Override
    public int getCurrentOrientation() {
        return getOrientation();
    }

    /**
     * Removing first lets a view already in this container be added again without the exception
     * for a child that has a parent. Index 0 makes it the bottom child, so each later call places
     * its view beneath those added before.
     */
    private void replacePreview(View preview) {
        if (preview == null || containerLayout == null) {
            return;
        }

        containerLayout.removeView(preview);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        containerLayout.addView(preview, 0, layoutParams);
    }


    /**
     * Granted and available starts a preview, or re-registers the callback and restarts the
     * existing wrapper; granted but unavailable skips the preview and only calls
     * onCameraPermissionGranted; denied goes to onPreviewFailed with the result's message.
     */
    protected void requestCameraPermission(String type) {
        PermissionRequester permissionRequester = new PermissionRequester(getActivity());
        permissionRequester.request(Manifest.permission.CAMERA)
                .subscribe(permissionResult -> {
                    if (permissionResult.isGranted()) {
                        if (permissionResult.isAvailable()) {
                            if (previewWrapper == null) {
                                startPreview();
                            } else {
                                previewWrapper.setCallback(this);
                                previewWrapper.restart();
                            }
                        }
                        onCameraPermissionGranted();
                    } else {
                        onPreviewFailed(permissionResult.getMessage());
                    }
                });

    }


    private void setPreviewEnabled(boolean enabled) {
        if (mCameraView != null) {
            mCameraView.setDisabled(!enabled);
        }
    }

    /**
     * Granted: the processor is told first, then the picker opens. Denied: an error toast appears
     * only when the result asks for a tip, otherwise nothing is shown.
     */
    private void handleAlbumPermission(PermissionResult permissionResult) {
        if (permissionResult.isGranted()) {
            photoProcessor.onOpenAlbum();
            openAlbum();
            KLog.error("BaseCameraLogiconActivityResult before clickAlbum: 999");
        } else if (permissionResult.shouldShowTip()) {
            ToastUtil.showError(permissionResult.getMessage());
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Started from the activity, so the result arrives in the activity's onActivityResult and
        // reaches this class only if forwarded with request code 9999.
        getActivity().startActivityForResult(intent, 9999);
    }

    private void showExitDialog() {
        QZAlertPopView.newInstance(which -> {
            // Only button 0 ("退出") discards the taken photos, disables the preview and leaves the
            // screen. The other button leaves everything as it was.
            if (which == 0) {
                takenPhotos.clear();
                setPreviewEnabled(false);
                finishActivity();
            }
        }).setButtons("退出", "继续批改")
                .setTitleAndDes("是否放弃并退出?",
                        "退出后,已拍照片会丢失.").show(getTakePhotoFragment().getChildFragmentManager());
    }


    @Override
    public void onCameraError(int error, String message) {
        previewing = false;
    }

    /**
     * Each failed precondition is reported to Bugly and logged before returning, in order: no
     * processor, null data, a result other than RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (photoProcessor == null) {
            CrashReport.postCatchedException(new Throwable("onActivityResult: searchTakeProxy == null"));
            KLog.error("BaseCameraLogiconActivityResult: searchTakeProxy == null");
            return;
        }

        if (data == null) {
            CrashReport.postCatchedException(new Throwable("onActivityResult: data == null"));
            KLog.error("BaseCameraLogiconActivityResult: data == null");
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            CrashReport.postCatchedException(new Throwable("onActivityResult: requestCode != Activity.RESULT_OK"));
            KLog.error("BaseCameraLogiconActivityResult: requestCode != Activity.RESULT_OK");
            return;
        }

        try {
            if (requestCode == 9999) {
                Uri uri = data.getData();
                ArrayList<String> pathList = new ArrayList<>();
                // The single picked image becomes a one-item path list; any exception from
                // resolving the path or from the processor is caught below, reported and not
                // rethrown.
                pathList.add(ImageUtils.getPathFromUri(getActivity(), uri));
                photoProcessor.onAlbumSelected(pathList);
                KLog.info("BaseCameraLogic onActivityResult: pathList: " + pathList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            KLog.error("BaseCameraLogiconActivityResult: " + e.getMessage());
        }
    }

    public void setPaused(boolean isPaused) {
        stopCamera(isPaused);
    }

    @Override
    public void onPreviewStarted(boolean reused, int width, int height) {
        this.previewing = true;
    }


    @Override
    public void clickAlbum() {
        if (TakeUtils.checkIsIllegal(getActivity())
                || photoProcessor == null) {
            KLog.error("BaseCameraLogicclickAlbum: TakeUtils.checkIsIllegal(getActivity()) || " +
                    "" + "searchTakeProxy == null || searchTakeProxy.getItem() == null");
            return;
        }
        // Album access goes through a WRITE_EXTERNAL_STORAGE request whose result is handled in
        // handleAlbumPermission.
        new PermissionRequester(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::handleAlbumPermission);
    }

    @Override
    public void onPhotoCaptured(Bitmap bitmap) {
        if (photoProcessor != null) {
            photoProcessor.onBitmapCaptured(bitmap);
        }
    }

    @Override
    public void setFlash(boolean flashOn) {
        if (mCameraView != null) {
            mCameraView.setFlash(flashOn);
        }
    }

    @Override
    public void onFocusAreaChanged(Rect tapFocus, Rect meteringAreaFocus) {
        if (previewWrapper != null) {
            previewWrapper.focus(tapFocus, meteringAreaFocus);
        }
    }

    @Override
    public void clickComplete() {

    }

    @Override
    public void clickClose() {
        // Uses the back-press rule: with taken photos the exit dialog decides, otherwise the
        // screen closes at once.
        if (!handleBack()) {
            finishActivity();
        }
    }

    /**
     * Only clears the previewing flag; it is also the denial path of requestCameraPermission,
     * which subclasses build on.
     */
    public void onPreviewFailed(String error) {
        previewing = false;
    }

}
