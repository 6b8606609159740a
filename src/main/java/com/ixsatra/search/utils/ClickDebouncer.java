package com.ixsatra.search.utils;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Click listeners that let through only the first click of each window.
 */
public class ClickDebouncer {

    /**
     * Sets a click listener on view that passes the first click to listener and drops the clicks
     * that follow within windowMs. Disposing the result removes the listener.
     */
    public static Disposable throttleClick(View view, View.OnClickListener listener, int windowMs) {
        return Observable.<View>create(emitter -> {
            view.setOnClickListener(emitter::onNext);
            emitter.setCancellable(() -> view.setOnClickListener(null));
        }).throttleFirst(windowMs, TimeUnit.MILLISECONDS)
                .subscribe(listener::onClick);
    }
}
