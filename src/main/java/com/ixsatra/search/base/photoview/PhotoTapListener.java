package com.ixsatra.search.base.photoview;

import android.widget.ImageView;

/**
 * Told by PhotoAttacher when a single tap lands on the shown image.
 */
public interface PhotoTapListener {
    void onPhotoTap(ImageView view);
}
