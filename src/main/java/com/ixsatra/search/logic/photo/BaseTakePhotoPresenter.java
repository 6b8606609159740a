/*
 * Base presenter holding the context and SearchTypeProvider that init sets; init must run before
 * openCropper. Subclasses add their subscriptions to the shared CompositeDisposable so release can
 * cancel them. openCropper wraps a saved, non-empty file in a PicSearchBean and starts
 * CropperActivity.
 */
package com.ixsatra.search.logic.photo;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.crop.CropperActivity;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.logic.listener.SearchTypeProvider;
import com.ixsatra.search.utils.log.SessionIdHolder;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

/**
 * 拍照模块presenter基类
 */
public abstract class BaseTakePhotoPresenter implements TakePhotoController {
    protected Context context;
    protected SearchTypeProvider takePhotoView;

    protected CompositeDisposable disposables = new CompositeDisposable();

    public void init(Context context, SearchTypeProvider takePhotoView) {
        if (context == null || takePhotoView == null) {
            throw new NullPointerException("context=" + context + ";takePhotoView=" + takePhotoView);
        }
        this.context = context;
        this.takePhotoView = takePhotoView;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public int getMaxPhotoCount() {
        return 1;
    }

    @Override
    public void release() {
        // clear disposes the held subscriptions but leaves the container usable, so new work can
        // still be added after release.
        if (null != disposables) {
            disposables.clear();
        }
    }

    public void openCropper(File file, boolean isNeedCompress, boolean isFromAlbum) {
        if (file == null || file.length() <= 0) {
            return;
        }
        // Album images always use search type 0; only camera shots ask the provider for a type.
        int searchType = isFromAlbum?0:takePhotoView.getSearchType();
        PicSearchBean picSearchBean = new PicSearchBean(file.getAbsolutePath(),searchType,isNeedCompress);
        picSearchBean.setSessionId(SessionIdHolder.getSessionId());
        picSearchBean.setPicSource(isFromAlbum);
        // context must be a FragmentActivity here, or the cast throws.
        CropperActivity.start((FragmentActivity) context, picSearchBean);
    }
}
