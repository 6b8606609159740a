/*
 * Single-image presenter. A camera bitmap is processed and saved, then opened in the cropper with
 * compression requested. An album selection uses only its first path: the original file is kept
 * when it is small enough, and re-encoded otherwise. Each subscription goes into the base class
 * disposables so release cancels it, and failures are only logged, so no cropper opens on failure.
 */
package com.ixsatra.search.logic.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.ixsatra.search.base.base_http.util.RxSchedulers;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.logic.PsResult;
import com.ixsatra.search.logic.fun.PhotoSearchHelper;
import com.ixsatra.search.logic.fun.ResultObserver;
import com.ixsatra.search.logic.listener.SearchTypeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;

/**
 * 单图拍照presenter
 */
public class SingleTakePhotoPresenter extends BaseTakePhotoPresenter {

    private static final String TAG = "d";
    @Override
    public void init(Context context, SearchTypeProvider takePhotoView) {
        super.init(context, takePhotoView);
    }

    @Override
    public String getModeKey() {
        return "t_single";
    }

    @Override
    public void onBitmapCaptured(Bitmap bmp) {
        // handleResult runs only after the bitmap is saved and its header verified; any
        // TppPsException along the chain reaches handleError instead.
        ResultObserver<PsResult> result = PhotoSearchHelper.processBitmap(bmp)
                .compose(RxSchedulers.<PsResult>ioToMainTransformer())
                .subscribeWith(new ResultObserver<PsResult>() {
                    @Override
                    protected void handleResult(PsResult data) {
                        openCropper(data.getSaveFile(), true, false);
                        KLog.debug(TAG + "takePhoto success");
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        KLog.error(TAG + "takePhoto error");
                    }
                });
        // Registering the observer lets release dispose it if the screen is torn down while
        // processing is still running.
        disposables.add(result);
    }

    @Override
    public void onAlbumSelected(final ArrayList<String> selectedList) {
        // A null or empty selection is ignored, and only the first path is used, matching the
        // limit of one photo.
        if (selectedList == null || selectedList.size() == 0) {
            return;
        }
        final String selectFilePath = selectedList.get(0);
        ResultObserver<PsResult> result = loadImageFromPath(selectFilePath)
                .compose(RxSchedulers.<PsResult>ioToMainTransformer())
                .subscribeWith(new ResultObserver<PsResult>() {
                    @Override
                    protected void handleResult(PsResult data) {
                        // Album results pass along the compression flag from their PsResult and
                        // mark the source as album, which makes openCropper use search type 0.
                        openCropper(data.getSaveFile(), data.isNeedCompress(), true);
                        KLog.debug(TAG + "selectAlbum success");
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        KLog.error(TAG + "selectAlbum error");
                    }
                });
        disposables.add(result);
    }

    /**
     * 相册图片选取
     */
    public static Observable<PsResult> loadImageFromPath(final String selectFilePath) {

        // The 1080 limit equals the decode target in PhotoSearchHelper, so a file that passes
        // already fits that size.
        return PhotoSearchHelper.checkNeedCompress(selectFilePath, 1080)
                .flatMap(new Function<Pair<Boolean, PsResult>, ObservableSource<PsResult>>() {
                    @Override
                    public ObservableSource<PsResult> apply(Pair<Boolean, PsResult> data) throws Exception {
                        // Fast path: the original file is handed on untouched.
                        if (data.first) {
                            return Observable.just(data.second);
                        }
                        // Slow path: decode, scale and rotate the album image, save it to a new
                        // file and check that the file decodes. Any step that throws ends the
                        // stream.
                        return Observable.just(selectFilePath)
                                .flatMap(new Function<String, ObservableSource<Pair<Bitmap, PsResult>>>() {
                                    @Override
                                    public ObservableSource<Pair<Bitmap, PsResult>> apply(String s) throws Exception {
                                        return PhotoSearchHelper.decodeAlbumImage(selectFilePath);
                                    }
                                })
                                .flatMap(result -> {
                                    return PhotoSearchHelper.compressAndSave(result.first, result.second);
                                }).flatMap(PhotoSearchHelper::verifyImageBounds);
                    }
                });
    }
}
