/*
 * Process-wide HTTP settings: the application context used for connectivity checks, and the
 * ExceptionHandler, which is created on first request as a DefaultExceptionHandler.
 */
package com.ixsatra.search.base.base_http.tool;

import android.content.Context;

/**
 * 单例:http异常处理类
 */
public class HttpConfig {
    private volatile static ExceptionHandler exceptionHandler;


    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static ExceptionHandler getExceptionHandler() {
        if (exceptionHandler == null) {
            exceptionHandler = new DefaultExceptionHandler();
        }
        return exceptionHandler;
    }

    /**
     * Must be called before any error is converted. With a null context, NetworkUtils catches the
     * failure and reports no network, so every error becomes code 9999.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }
}
