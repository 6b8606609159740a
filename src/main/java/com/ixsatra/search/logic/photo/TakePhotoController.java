/*
 * Contract shared by presenters and by the manager that delegates to them: mode key, lifecycle
 * hooks, photo limit, release, and entry points for a captured bitmap or selected album paths.
 */
package com.ixsatra.search.logic.photo;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 拍照模块presenter
 */
public interface TakePhotoController {

    String getModeKey();

    void onResume();

    void onPause();

    int getMaxPhotoCount();

    void release();

    void onBitmapCaptured(Bitmap bmp);

    void onAlbumSelected(ArrayList<String> selectedList);

}
