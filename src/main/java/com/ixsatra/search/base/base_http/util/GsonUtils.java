/*
 * Gson helpers: each thread gets its own lazily created Gson instance from the ThreadLocal.
 * fromJson turns any parse exception into a null return, which callers must check for.
 */
package com.ixsatra.search.base.base_http.util;

import com.google.gson.Gson;

/**
 * @description：存放Gson方法
 */
public final class GsonUtils {
    private static ThreadLocal<Gson> gsonHolder = new ThreadLocal<Gson>() {
        @Override
        protected Gson initialValue() {
            return new Gson();
        }
    };

    public static Gson getGson() {
        return gsonHolder.get();
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        try {
            return getGson().fromJson(json, clz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
