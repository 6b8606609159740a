/*
 * Adapts DisposableObserver to one result callback: onNext goes to handleResult, onError goes to
 * handleError (a no-op unless overridden), and completion is ignored.
 */
package com.ixsatra.search.logic.fun;

import io.reactivex.observers.DisposableObserver;

public abstract class ResultObserver<T> extends DisposableObserver<T> {
    @Override
    public void onError(Throwable e) {
        handleError(e);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {
        handleResult(t);
    }

    protected abstract void handleResult(T t);

    protected void handleError(Throwable e) {

    }
}
