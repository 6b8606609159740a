/*
 * Base RxJava observer for HTTP calls: each emitted value goes to handleResult, and any error is
 * first turned into a NetThrowable by the shared ExceptionHandler and then passed to handleError,
 * while completion does nothing. The handler is read from HttpConfig once, when this class is
 * first initialised, so a subclass only has to implement the two abstract methods.
 */
package com.ixsatra.search.base.base_http.observer;

import com.ixsatra.search.base.base_http.exception.NetThrowable;
import com.ixsatra.search.base.base_http.tool.ExceptionHandler;
import com.ixsatra.search.base.base_http.tool.HttpConfig;

import io.reactivex.observers.DisposableObserver;

/**
 * 基础的Observer，包含通用错误解析方法
 *
 * @param <T>
 */
public abstract class HttpResultObserver<T> extends DisposableObserver<T> {
    private static ExceptionHandler errorHandler = HttpConfig.getExceptionHandler();

    @Override
    public void onError(Throwable e) {
        handleError(errorHandler.convert(e));
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {
        handleResult(t);
    }

    protected abstract void handleError(NetThrowable throwable);

    protected abstract void handleResult(T t);
}
