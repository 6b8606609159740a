/*
 * Treats a null emitter as disposed, so callers skip emitting with one check.
 */
package com.ixsatra.search.permission;

import io.reactivex.ObservableEmitter;

public class EmitterUtils {
    public static boolean isEmitterDisposed(ObservableEmitter observableEmitter) {
        return observableEmitter == null || observableEmitter.isDisposed();
    }
}
