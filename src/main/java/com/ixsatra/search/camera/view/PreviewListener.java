/*
 * Callbacks for when a preview surface appears, resizes or is destroyed.
 */
package com.ixsatra.search.camera.view;

public interface PreviewListener {
    void onAvailable(Object surface);

    void onDestroyed(Object surface);

    void onSizeChanged(Object surface);
}
