/*
 * Search-screen camera logic that asks for camera permission as soon as it is attached and again
 * whenever it is unpaused, which restarts an existing preview. Denied permission or a failed
 * preview shows the error and closes the screen, and a camera error offers the app settings or
 * closes.
 */
package com.ixsatra.search.logic;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixsatra.search.R;
import com.ixsatra.search.base.dialog.QZAlertPopView;
import com.ixsatra.search.base.toast.ToastUtil;
import com.ixsatra.search.ui.TakePhotoFragment;
import com.ixsatra.search.utils.TakeUtils;

public class SearchCameraLogic extends BaseCameraLogic {

    @Override
    public void attach(FrameLayout containerLayout, TakePhotoFragment takePhotoFragment) {
        super.attach(containerLayout, takePhotoFragment);
        // Runs before initProcessor, so on the first attach getModeKey still returns null here.
        requestCameraPermission(getModeKey());
        initProcessor();
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void onCameraPermissionGranted() {
    }

    /**
     * The device orientation (0, 90 or 270) when the photo is taken; the cropper turns the
     * question upright by it.
     */
    @Override
    public int getSearchType() {
        return getOrientation();
    }

    @Override
    protected boolean isCameraEnabled() {
        return true;
    }

    @Override
    public void onPreviewFailed(String error) {
        super.onPreviewFailed(error);
        // An empty message skips the toast, but the screen still closes.
        if (!TextUtils.isEmpty(error))
            ToastUtil.showError(error);

        finishActivity();
    }

    @Override
    public void setPaused(boolean isPaused) {
        super.setPaused(isPaused);
        if (!isPaused) {
            requestCameraPermission(getModeKey());
        }

    }

    @Override
    public void onCameraError(int error, String message) {
        super.onCameraError(error, message);
        QZAlertPopView.newInstance(which -> {
            // Button 1 is 去设置 and opens the app settings; 取消 or any other index closes the screen.
            if (which == 1) {
                TakeUtils.openAppSettings(getActivity());
            } else {
                finishActivity();
            }
        }).setTitleAndDes("温馨提示", getActivity().getString(R.string.ps_camera_error_tip))
                .setButtons("取消", "去设置").show(getTakePhotoFragment().getChildFragmentManager());
    }
}
