package com.ixsatra.search.logic.listener;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * 拍照视图接口
 */
public interface TakePhotoView {

    void onPreviewReady();

    void onCaptureEnd();

    void onFocusAreaChanged(Rect cameraArea, Rect meteringRect);

    void setFlashEnabled(boolean enabled);

    void showPreview();

    void hidePreview();

    boolean onTouch(MotionEvent event);
}
