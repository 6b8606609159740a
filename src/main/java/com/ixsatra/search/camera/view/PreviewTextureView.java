/*
 * A TextureView that registers itself as its own surface-texture listener. It forwards
 * availability, resize and destruction events to the single PreviewListener given through
 * setListener, and ignores per-frame updates.
 */
package com.ixsatra.search.camera.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class PreviewTextureView extends TextureView implements PreviewSurface,
        TextureView.SurfaceTextureListener {
    private PreviewListener listener;

    public PreviewTextureView(Context context) {
        this(context, null);
    }

    public PreviewTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // setListener must be called before the texture becomes available, because each callback
        // calls the listener directly.
        listener.onAvailable(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        listener.onDestroyed(surface);
        // Returning false tells TextureView not to release the SurfaceTexture itself, so whoever
        // holds the texture must release it.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        listener.onSizeChanged(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }
}
