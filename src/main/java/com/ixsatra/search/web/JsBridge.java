/*
 * Exposes methods that page JavaScript can call and turns each call into an onEvent on the
 * JsListener it was built with, always passing a null sender. WebPage registers it under the name
 * "JsBridge" and decides what each action means.
 */
package com.ixsatra.search.web;

import android.webkit.JavascriptInterface;

import com.ixsatra.search.utils.FastClickUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与前端交互的 JavascriptInterface 接口
 * <p>
 * 方法名称不能够随意 修改  用于JavaScript注册的方法名称
 */
public class JsBridge {
    private final JsListener callback;

    public JsBridge(JsListener callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public String getHeadInfoHandler() {
        // Always reports a logged-in state, returning {"isLoginStatus":true} as a string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("isLoginStatus", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void schemeToHandler(String scheme) {
        // Calls for which FastClickUtil.isFastClick returns true are dropped without notice.
        if (!FastClickUtil.isFastClick()) {
            if (callback != null) {
                callback.onEvent(null, "schemeToHandler", scheme);
            }
        }
    }

    @JavascriptInterface
    public void imagePreviewHandler(String imgJson) {
        if (callback != null) {
            callback.onEvent(null, "imagePreviewHandler", imgJson);
        }
    }

    @JavascriptInterface
    public void goAuthHandler() {
        if (callback != null) {
            callback.onEvent(null, "goAuthHandler", null);
        }
    }

    @JavascriptInterface
    public void tppResultJS(String action) {
        if (callback != null) {
            // The page-supplied string becomes the event name itself, with no data, so a call with
            // "jsLoadSuccess" reaches WebPage's readiness check.
            callback.onEvent(null, action, null);
        }
    }

}
