/*
 * Contract that WebViewManager uses to pool pages: attach, render JSON, report readiness, detach
 * and release. WebPage implements it.
 */
package com.ixsatra.search.web;

import android.view.ViewGroup;

public interface WebHost {
    interface RenderCallback {
        void onResult(String result);
    }

    void setListener(JsListener callback);

    void render(String json, RenderCallback callback);

    void attachTo(ViewGroup.LayoutParams params, ViewGroup root);

    void release(boolean destroy);

    void onHide();

    boolean isReady();

    void detach();
}
