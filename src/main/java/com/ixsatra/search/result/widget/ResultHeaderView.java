/*
 * Shows the searched photo at the top of the result page and reports the header height. bindHeader
 * sizes the image view, either from known dimensions or from the loaded bitmap. applyImageSize
 * caps the height, records a marker in initStatus and, when asked, calls notifyMeasureComplete,
 * which reports getHeight() to the HeightCallback 200 ms later. Tapping the image previews the
 * current path, which rotateByResult may replace with a rotated copy. setCallBack must be called
 * before that report fires, or the report is dropped.
 */
package com.ixsatra.search.result.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.entity.ResultBean;
import com.ixsatra.search.preview.PreviewBean;
import com.ixsatra.search.preview.PreviewImageActivity;
import com.ixsatra.search.result.logic.ResultPageState;
import com.ixsatra.search.utils.BitmapUtil;
import com.ixsatra.search.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

public class ResultHeaderView extends ConstraintLayout {

    /**
     * Gains "header" on each applyImageSize call; notifyMeasureComplete reports only once this has
     * happened at least once.
     */
    private String initStatus = "";
    ImageView resultImage;
    private String imagePath;
    private HeightCallback callback;

    public ResultHeaderView(Context context) {
        this(context, null);
    }

    private void openPreview() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(imagePath);
        PreviewBean previewBean = new PreviewBean();
        previewBean.setArrayList(paths);
        PreviewImageActivity.start(getContext(), previewBean, true);
    }

    public void notifyMeasureComplete() {
        if (initStatus.contains("header")) {
            // Delayed 200 ms so the layout requested by applyImageSize has time to run before
            // getHeight() is read.
            resultImage.postDelayed(() -> {
                if (resultImage == null || callback == null) {
                    KLog.info("PhotoSearchResultActivityLogperformMeasureCompleteCallback: resultImg is null or callback is null");
                    return;
                }
                callback.onHeightMeasured(getHeight());
            }, 200);
        } else {
            KLog.info("PhotoSearchResultActivityLogperformMeasureCompleteCallback: initStatus is not complete :" + initStatus);
        }
    }

    public void setCallBack(HeightCallback callback) {
        this.callback = callback;
    }

    public ResultHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflate = LayoutInflater.from(context);
        View child = inflate.inflate(R.layout.psdk_result_view_header, this);
        resultImage = child.findViewById(R.id.result_img);
        setBackgroundColor(0xFFFFFFFF);
        bindClick();
    }

    private void bindClick() {
        resultImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview();
            }
        });
    }

    public void bindHeader(ResultBean resultBean) {
        // The path is stored before the null check, so preview and rotation still use it when
        // picSearchBean is missing.
        this.imagePath = resultBean.getHeaderImagePath();
        if (resultBean.getPicSearchBean() == null) {
            KLog.error("PhotoSearchResultActivityLoginitHeaderView: picSearchBean is null");
            return;
        }
        // Known dimensions let the view be sized before loading. Otherwise the bitmap is loaded
        // first and its own size is used, with screen width by 170 dp on failure.
        if (resultBean.getPicSearchBean().getWidth() > 0 && resultBean.getPicSearchBean().getHeight() > 0) {
            applyImageSize(resultBean.getPicSearchBean().getWidth(), resultBean.getPicSearchBean().getHeight(), true);
            Glide.with(getContext()).load(resultBean.getHeaderImagePath()).into(resultImage);
            KLog.info("PhotoSearchResultActivityLoginitHeaderView: " + resultBean.getHeaderImagePath() + " " + resultBean.getPicSearchBean().getWidth() + " " + resultBean.getPicSearchBean().getHeight());
        } else {
            Glide.with(getContext())
                    .asBitmap()
                    .load(resultBean.getHeaderImagePath())
                    .into(new CustomTarget<Bitmap>() {

                        /**
                         * 获取图片成功
                         */
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    Transition<? super Bitmap> transition) {
                            // A recycled bitmap cannot be drawn, so the view keeps its current
                            // state.
                            if (resource.isRecycled()) {
                                return;
                            }
                            if (resultImage != null) {
                                resultImage.setImageBitmap(resource);
                            }
                            applyImageSize(resource.getWidth(), resource.getHeight(), true);

                        }

                        /**
                         * 加载失败时调用
                         */
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Using the screen width as the width makes the ratio in
                            // applyImageSize give a height of 170 dp, below the 180 dp cap.
                            applyImageSize(ScreenUtils.getScreenWidth(SearchSdk.getInstance().getContext()),
                                    ScreenUtils.dp2px(SearchSdk.getInstance().getContext(), 170f),
                                    true);

                        }

                        /**
                         * 图片加载被清理
                         */
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                    });

        }
    }

    public void rotateByResult(ResultPageState pageState) {
        rotateImage(pageState.getRotation());
    }

    private void rotateImage(float degrees) {
        // Multiples of 360, including 0 and -360, mean no turn and skip the decode.
        if (degrees % 360 == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The rotated copy becomes the new imagePath so later previews show it; if saving returns
        // null, the old path stays.
        File rotateFile = BitmapUtil.saveBitmap(
                SearchSdk.getInstance().getContext(), rotatedBitmap, true, false, 100, false);
        if (rotateFile != null) {
            imagePath = rotateFile.getAbsolutePath();
        }
        // No height report here, unlike the bind path.
        applyImageSize(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), false);
        if (resultImage != null) {
            resultImage.setImageBitmap(rotatedBitmap);
        }
    }

    private void applyImageSize(int width, int height, boolean notifyMeasure) {
        ViewGroup.LayoutParams params = resultImage.getLayoutParams();
        // Height keeps the aspect ratio at full screen width, capped at 180 dp. Example: a 1080 px
        // screen at density 3 and a 1000×800 image give 864 px, which is capped to 540 px.
        int px = (int) (ScreenUtils.getScreenWidth(getContext()) * 1f / width * height);
        int maxPx = ScreenUtils.dp2px(getContext(), 180f);
        params.height = px > maxPx ? maxPx : px;
        resultImage.setLayoutParams(params);
        initStatus += "header";
        if (notifyMeasure) {
            notifyMeasureComplete();
        }
    }

    /**
     * Receives the header's pixel height after sizing.
     */
    public interface HeightCallback {
        void onHeightMeasured(int height);
    }
}
