package com.taobao.weex.bridge;

/**
 * Stand-in for the uni-app host's callback that hands a module's answer back to the page's JS.
 */
public interface JSCallback {
    void invoke(Object data);
}
