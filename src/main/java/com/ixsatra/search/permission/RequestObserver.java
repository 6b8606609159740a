/*
 * Bridges the inner permission chain to the emitter created in PermissionRequester.request. It
 * ignores intermediate values; on completion or on any error it asks the requester for one
 * PermissionResult, emits it and completes, so subscribers receive failures as results rather than
 * through onError.
 */
package com.ixsatra.search.permission;

import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;

class RequestObserver extends DisposableObserver<Object> {
    final PermissionRequester manager;
    final ObservableEmitter emitter;

    RequestObserver(PermissionRequester manager, ObservableEmitter emitter) {
        this.manager = manager;
        this.emitter = emitter;
    }

    @Override
    public void onNext(Object o) {
    }

    @Override
    public void onComplete() {
        // Skipped once the outer subscriber has disposed, so buildResult then neither persists
        // prefs nor opens a dialog.
        if (!EmitterUtils.isEmitterDisposed(emitter)) {
            PermissionResult result = this.manager.buildResult(null);
            emitter.onNext(result);
            emitter.onComplete();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof PermissionException) {
            if (!EmitterUtils.isEmitterDisposed(emitter)) {
                PermissionResult result = this.manager.buildResult(e);
                emitter.onNext(result);
                emitter.onComplete();
            }
        } else {
            if (!EmitterUtils.isEmitterDisposed(emitter)) {
                PermissionResult result = this.manager.buildResult(e);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }
    }
}
