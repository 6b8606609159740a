/*
 * Preview view abstraction that exposes its surface texture, size and transform, and takes a
 * lifecycle listener.
 */
package com.ixsatra.search.camera.view;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;

public interface PreviewSurface {
    SurfaceTexture getSurfaceTexture();

    int getWidth();

    int getHeight();

    void setTransform(Matrix matrix);

    void setListener(PreviewListener listener);
}
