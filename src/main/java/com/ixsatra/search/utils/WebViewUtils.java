package com.ixsatra.search.utils;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * Takes the web view off its parent. With destroy it is also stopped and destroyed and must
     * not be used again; without it the view keeps its page for reuse.
     */
    public static void releaseWebView(WebView webView, boolean destroy) {
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        if (destroy) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
