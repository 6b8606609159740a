/*
 * Callback interface that receives a single boolean flag whenever a state change is reported.
 */
package com.ixsatra.search.crop.crop.port;

public interface CropStateListener {
    void onStateChanged(boolean isModified);
}
