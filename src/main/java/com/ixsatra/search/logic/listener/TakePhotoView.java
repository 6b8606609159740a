/*
 * Callbacks a camera screen handles for close, capture, focus and metering areas, flash, album,
 * completion and raw touch events.
 */
package com.ixsatra.search.logic.listener;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * 拍照视图接口
 */
public interface TakePhotoView {

    void clickClose();

    void clickTakePhoto();

    void onFocusAreaChanged(Rect cameraArea, Rect meteringRect);

    void setFlashEnabled(boolean enabled);

    void clickAlbum();

    void clickComplete();

    boolean onTouch(MotionEvent event);
}
