/*
 * Drives the crop screen. init binds to the activity's CropImageView and screen metrics, loadImage
 * decodes the picture file into that view with crop padding, and cropAndCompress turns the
 * selection into a compressed JPEG upload entity. The rotation angle on the PicSearchBean sets the
 * crop padding, the output orientation and the tip placement. init must run first, because the
 * other methods use the view and bean it stores; subclasses act on the result in onComplete.
 */
package com.ixsatra.search.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.crop.crop.CropImageView;
import com.ixsatra.search.entity.MultiUploadEntity;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.utils.BitmapUtil;
import com.ixsatra.search.utils.FileUtil;
import com.ixsatra.search.utils.ImageFileUtils;
import com.ixsatra.search.utils.ImageUtils;
import com.ixsatra.search.utils.ScreenUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Map;

public class BaseCropper {
    public CropImageView cropImageView;
    private PicSearchBean searchBean;
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    /**
     * Twenty dp in pixels, used by computeTipOffset to keep the rotated tip that far from the
     * screen edge.
     */
    private int padding;

    public void init(FragmentActivity activity, PicSearchBean picSearchBean) {
        this.activity = activity;
        this.searchBean = picSearchBean;
        cropImageView = activity.findViewById(R.id.cropImageView);
        screenHeight = ScreenUtils.getScreenHeight(activity);
        screenWidth = ScreenUtils.getScreenWidth(activity);
        padding = ScreenUtils.dp2px(SearchSdk.getInstance().getContext(), 20.0f);
        // Touch callbacks from the crop view are routed to onStateChanged, which subclasses may
        // override.
        cropImageView.setOnTouchCallback(this::onStateChanged);
    }

    public Activity getActivity() {
        return activity;
    }

    public PicSearchBean getSearchBean() {
        return searchBean;
    }

    public String getTip() {
        return "一次只选一题,更容易搜答案";
    }

    /**
     * Returns null when init supplied no bean or view, or when the crop yields no usable bitmap.
     * Otherwise the entity carries the written path, the size reported by compressImage and the
     * bean's rotation angle.
     */
    public MultiUploadEntity.UploadEntity cropAndCompress() {
        KLog.debug("");
        if (searchBean == null || cropImageView == null) {
            return null;
        }
        Bitmap bitmap = cropImageView.getCroppedImage();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int angle = searchBean.getRotateAngle();
        // Only 90 and 270 degree angles rotate the cropped pixels; any other angle, including 180,
        // is written as cropped.
        if (angle == 90 || angle == 270) {
            bitmap = BitmapUtil.rotateBitmap(bitmap, angle);
        }
        String output = FileUtil.getCacheDirectory(
                SearchSdk.getInstance().getContext()).getAbsolutePath()
                + File.separator + ImageFileUtils.generateUniqueName() + "_cut_compress.jpg";
        // The pair holds the written file path and a point whose x and y are used as the image
        // width and height.
        Pair<String, Point> pair = ImageUtils.compressImage(bitmap, output,
                searchBean.isAbleCompress(), true);
        String filePath = pair.first;
        Point point = pair.second;
        return MultiUploadEntity.create(filePath, point.x, point.y , searchBean.getRotateAngle());
    }

    public void loadImage() {
        if (searchBean == null || TextUtils.isEmpty(searchBean.getFilePath())) {
            return;
        }
        // Posting runs the decode on the view's message queue after the current pass, so the
        // content size is read once the view is laid out.
        cropImageView.post(() -> {
            if (cropImageView == null) {
                return;
            }
            cropImageView.setGuidelines(CropImageView.GUIDELINES_OFF);
            Bitmap bitmap = BitmapFactory.decodeFile(searchBean.getFilePath());
            if (bitmap != null && !bitmap.isRecycled()) {
                int containerWidth = cropImageView.getContentWidth();
                int containerHeight = cropImageView.getContentHeight();
                // An image is scaled up only when it is smaller than the content area in both
                // dimensions; an image larger in either dimension keeps its size.
                if (bitmap.getWidth() < containerWidth && bitmap.getHeight() < containerHeight) {
                    bitmap = BitmapUtil.scaleBitmap(bitmap, containerWidth, containerHeight);
                }
                RectF cropPadding = computeCropPadding(bitmap.getWidth(), bitmap.getHeight(),
                        containerWidth, containerHeight);
                // For an image shorter than the minimum crop size, vertical padding is dropped
                // whatever computeCropPadding chose.
                if (bitmap.getHeight() < cropImageView.getMinCropSize()) {
                    cropPadding.top = 0;
                    cropPadding.bottom = 0;
                }
                cropImageView.setImageBitmap(bitmap);
                cropImageView.setCropPadding(cropPadding);
            } else {
                String errorMsg = "BaseCropImpl bitmap is null";
                KLog.error(errorMsg);
                CrashReport.postCatchedException(new Throwable(errorMsg));
                // A file that cannot be decoded is logged and reported as a caught exception, and
                // then the screen closes.
                finishActivity();
            }
        });
    }

    public void retakePhoto() {
        Map<String, String> params = new ArrayMap<>();
        params.put("Multimodality", "t_single");
        finishActivity();
    }

    /**
     * 计算旋转后的文案偏移量和旋转角度
     *
     * @param width 文案宽
     * @return 旋转角度和偏移量的Pair
     */
    public Pair<Integer, PointF> computeTipOffset(float width) {
        if (searchBean == null) {
            return null;
        }
        // Only sideways photos move the tip. Example: a 1080x1920 screen, padding 60 and tip width
        // 400 at angle 90 give offsetX 480, offsetY -760 and rotation 270; angle 270 gives offsetX
        // -480 and rotation 90.
        if (searchBean.getRotateAngle() == 90 || searchBean.getRotateAngle() == 270) {
            float offsetX = (searchBean.getRotateAngle() == 90 ? screenWidth / 2f - padding :
                    -(screenWidth / 2f - padding));
            float offsetY = -(screenHeight - width) / 2f;
            int angle = 360 - searchBean.getRotateAngle();
            return new Pair<>(angle, new PointF(offsetX, offsetY));
        }
        // For 0 or 180 degrees, null makes the caller leave the tip where the layout placed it.
        return null;
    }

    /**
     * Gives one of three results: left and right 0.3 for sideways photos, no padding for a short
     * wide image, otherwise top and bottom 0.33.
     */
    private RectF computeCropPadding(float imageWidth, float imageHeight,
                                     float containerWidth, float containerHeight) {
        //初始值
        RectF padding = new RectF(0, 0.33f, 0, 0.33f);
        if (searchBean.getRotateAngle() == 270 || searchBean.getRotateAngle() == 90) {
            padding.left = 0.3f;
            padding.right = 0.3f;
            padding.top = 0;
            padding.bottom = 0;
            return padding;
        }
        float imageRatio = imageHeight / imageWidth;
        float containerRatio = containerHeight / containerWidth;
        // A higher container ratio means the image is relatively wider and is fitted by width.
        // Example: a 1000x200 image in a 1080x1920 area shows 216 high, which is not above 640, so
        // top and bottom become 0.
        if (containerRatio > imageRatio) {
            float showHeight = imageHeight * (containerWidth / imageWidth);
            if (showHeight <= containerHeight / 3) {
                //缩放后的图片高度不超过container的三分之一，则上下的padding为0
                padding.top = 0;
                padding.bottom = 0;
                return padding;
            }
        }
        return padding;
    }

    public void onComplete(ViewGroup container) {
        KLog.debug("");
    }

    public void rotate(int angle) {
        cropImageView.rotateImage(angle);
    }

    /**
     * Skips when there is no activity or it is already finishing or destroyed, so error and
     * completion paths may call this more than once.
     */
    public void finishActivity() {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * Empty hook, called by the crop view's touch callback with a landscape flag.
     */
    public void onStateChanged(boolean landscape) {

    }
}
