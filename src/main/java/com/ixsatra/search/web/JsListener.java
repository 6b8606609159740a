package com.ixsatra.search.web;

/**
 * Callback for named events; JsBridge passes a null sender, WebPage passes itself.
 */
public interface JsListener {
    void onEvent(WebHost sender, String action, Object data);
}
