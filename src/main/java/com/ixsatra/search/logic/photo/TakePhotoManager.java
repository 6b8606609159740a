/*
 * Sends each controller call to the presenter stored under currentIndex. init creates one
 * SingleTakePhotoPresenter under key 0, and this class never changes currentIndex from 0, so every
 * call reaches that presenter. Before init the calls do nothing or return defaults: an empty mode
 * key and zero photos.
 */
package com.ixsatra.search.logic.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.ixsatra.search.logic.listener.SearchTypeProvider;

import java.util.ArrayList;

/**
 * 拍照模块Presenter管理类
 */
public class TakePhotoManager implements TakePhotoController {
    /**
     * Keyed by presenter index; init fills only key 0.
     */
    private final SparseArray<TakePhotoController> presenters = new SparseArray<>();
    private int currentIndex = 0;

    private Context context;
    private SearchTypeProvider takePhotoView;

    private BaseTakePhotoPresenter createPresenter() {
        return new SingleTakePhotoPresenter();
    }

    /**
     * The context and provider are passed on to the presenter, whose init throws
     * NullPointerException if either one is null.
     */
    public void init(Context context, SearchTypeProvider takePhotoView) {
        this.context = context;
        this.takePhotoView = takePhotoView;
        BaseTakePhotoPresenter presenter = createPresenter();
        presenter.init(context, takePhotoView);
        presenters.append(0, presenter);
    }

    @Override
    public void onResume() {
        if (presenters.get(currentIndex) == null) {
            return;
        }
        presenters.get(currentIndex).onResume();
    }

    @Override
    public String getModeKey() {
        if (presenters.get(currentIndex) == null) {
            return "";
        }
        return presenters.get(currentIndex).getModeKey();
    }

    @Override
    public void onPause() {
        if (presenters.get(currentIndex) == null) {
            return;
        }
        presenters.get(currentIndex).onPause();
    }

    @Override
    public int getMaxPhotoCount() {
        if (presenters.get(currentIndex) == null) {
            return 0;
        }
        return presenters.get(currentIndex).getMaxPhotoCount();
    }

    @Override
    public void release() {
        // Releases the presenters under keys 0 to size-1; here that is only key 0, and its pending
        // image work is cancelled.
        for (int i = 0; i < presenters.size(); i++) {
            presenters.get(i).release();
        }
    }

    @Override
    public void onBitmapCaptured(Bitmap bmp) {
        if (presenters.get(currentIndex) == null) {
            return;
        }
            presenters.get(currentIndex).onBitmapCaptured(bmp);
    }

    /**
     * The system picker covers the camera screen, so the current presenter is paused as before a
     * capture.
     */
    public void onOpenAlbum() {
        if (presenters.get(currentIndex) == null) {
            return;
        }
        presenters.get(currentIndex).onPause();
    }

    @Override
    public void onAlbumSelected(ArrayList<String> selectedList) {
        if (presenters.get(currentIndex) == null) {
            return;
        }
        presenters.get(currentIndex).onAlbumSelected(selectedList);
    }
}
