/*
 * Creates the preview view and makes its content fill it. createPreview adds a full-size
 * PreviewTextureView at child index 0 of the container, so it sits beneath the container's other
 * children. applyTransform sets a fill matrix from CameraUtils on it, and only when the view's
 * size differs from the given size.
 */
package com.ixsatra.search.camera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.camera.utils.CameraUtils;

public class CameraPreviewHelper {

    public static PreviewSurface createPreview(Context context, ViewGroup container) {
        KLog.debug("");
        PreviewSurface preview = new PreviewTextureView(context);
        container.addView((View) preview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return preview;
    }

    public static void applyTransform(PreviewSurface previewSurface, int dw, int dh) {
        if (previewSurface instanceof TextureView) {
            int vw = previewSurface.getWidth();
            int vh = previewSurface.getHeight();
            KLog.debug(vh + "" + vw + "" + dw + "" + dh);
            // When the sizes are equal, no transform is set and the view keeps whatever matrix it
            // already has.
            if (vw != dw || vh != dh) {
                TextureView textureView = (TextureView) previewSurface;
                Matrix matrix = CameraUtils.getFillMatrix(vw, vh, dh, dw);
                textureView.setTransform(matrix);
            }
        }
    }
}
