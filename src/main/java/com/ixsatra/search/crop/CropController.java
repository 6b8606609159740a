/*
 * Facade that the crop activity talks to. start creates a SingleCropper and initialises it, and
 * every other method forwards to that cropper, so start must be called before any of them.
 */
package com.ixsatra.search.crop;

import android.graphics.PointF;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.entity.PicSearchBean;

public class CropController {
    private BaseCropper cropper;

    public void start(FragmentActivity activity, PicSearchBean picSearchBean) {
        // Each call to start replaces any earlier cropper.
        this.cropper = new SingleCropper();
        cropper.init(activity, picSearchBean);
    }

    public void loadImage() {
        cropper.loadImage();
    }

    public void onRetake() {
        cropper.retakePhoto();
    }

    public Pair<Integer, PointF> computeTipOffset(float width) {
        return cropper.computeTipOffset(width);
    }

    public void onComplete(ViewGroup container) {
        cropper.onComplete(container);
    }

    public void rotate(int angle) {
        cropper.rotate(angle);
    }

    public String getTip() {
        return cropper.getTip();
    }
}
