/*
 * A process-wide singleton that pools WebHost pages. reset prepares one "current" page tagged
 * "cache"; a caller asking with identity 0 gets it once it is ready. Every other request builds a
 * new page and stores it by identity. releaseDelayed tears everything down 100 ms later on the
 * main thread.
 */
package com.ixsatra.search.web;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class WebViewManager {
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by identity; a second create with the same identity replaces the map entry without
     * releasing the old page.
     */
    private final HashMap<Integer, WebHost> webViewCache = new HashMap<>();
    private WebHost currentWebView;

    private static class InstanceHolder {
        private static final WebViewManager instance = new WebViewManager();
    }

    public static WebViewManager getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isCurrentReady() {
        return currentWebView != null && currentWebView.isReady();
    }

    private void releaseCurrent() {
        if (currentWebView != null) {
            currentWebView.release(false);
        }
    }

    public WebHost obtain(int identity, JsListener callback) {
        // Only identity 0 may reuse the prepared page; if it is not ready, a fresh page is created
        // and cached under 0.
        if (identity == 0) {
            WebHost webView = WebViewManager.getInstance().takeCurrent(callback);
            if (webView != null) {
                return webView;
            }
        }
        return createWebView(identity, callback);
    }

    public void releaseDelayed() {
        mainHandler.postDelayed(() -> {
            // The current page gets only a soft release and stays in currentWebView, while cached
            // pages are destroyed and the map is emptied.
            releaseCurrent();
            for (Map.Entry<Integer, WebHost> entry : webViewCache.entrySet()){
                entry.getValue().release(true);
            }
            webViewCache.clear();
        }, 100);
    }

    private WebHost takeCurrent(JsListener callback) {
        if (isCurrentReady()) {
            // The page is detached from its old parent but stays current, so a later identity-0
            // request gets the same instance.
            currentWebView.detach();
            currentWebView.setListener(callback);
            return currentWebView;
        }
        return null;
    }

    public void reset(boolean hard) {
        // A soft reset keeps a current page that is already ready; otherwise the old page is
        // destroyed and a new "cache" page starts loading.
        if (!hard && isCurrentReady()) {
            return;
        }
        if (currentWebView != null) {
            currentWebView.release(true);
        }
        currentWebView = newWebView("cache");
    }

    private WebHost createWebView(int identity, JsListener callback) {
        WebHost webView = newWebView(String.valueOf(identity));
        webView.setListener(callback);
        webViewCache.put(identity, webView);
        return webView;
    }

    private WebHost newWebView(String tag) {
        return new WebPage(tag);
    }
}
